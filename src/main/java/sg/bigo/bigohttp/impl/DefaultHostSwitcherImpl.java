/*
 * Default IHostSwitcher that answers from HTTPHostReplaceHelper's static backup-host table.
 */
package sg.bigo.bigohttp.impl;

import sg.bigo.bigohttp.hostreplace.IHostSwitcher;

/** @hide */
public class DefaultHostSwitcherImpl implements IHostSwitcher {

    @Override
    public String getNewHost(String curHost) {
        return HTTPHostReplaceHelper.getNewHost(curHost);
    }
}
