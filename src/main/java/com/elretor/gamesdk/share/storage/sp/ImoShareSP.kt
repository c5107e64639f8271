/*
 * Singleton storage object over BaseSP named "imo_share", adding no members.
 */
package com.elretor.gamesdk.share.storage.sp

import com.elretor.gamesdk.common.storage.sp.BaseSP

object ImoShareSP : BaseSP("imo_share"){

}
