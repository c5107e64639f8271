package sg.bigo.sdk.blivestat.base.generalstat;

/**
 * Reports the general install event for the given app id.
 */
public interface IReportGeneralInstall {
    void reportGeneralInstallEvent(int appid);

}
