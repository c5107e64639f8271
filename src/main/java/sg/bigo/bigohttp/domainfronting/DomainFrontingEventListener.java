package sg.bigo.bigohttp.domainfronting;

/**
 * Fired for each rewritten request, before that request is sent.
 */
public interface DomainFrontingEventListener {

    /**
     *
     * @param newUrl new domain fronting url (host replaced by front domain)
     * @param oriUrl original url
     * @param frontHost value of the Host header sent with the new url
     */
    void onDomainFrontingHappen(String newUrl, String oriUrl, String frontHost);
}
