package sg.bigo.sdk.blivestat.base.generalstat;

/**
 * Reports the general install event, newInstall 1 for a first install and 0 for an update.
 */
public interface IReportGeneralInstall {
    void reportGeneralInstallEvent(int newInstall);

}
