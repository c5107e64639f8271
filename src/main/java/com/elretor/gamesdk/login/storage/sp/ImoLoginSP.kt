/*
 * Provides one process-wide BaseSP instance built with the name "imo_login".
 */
package com.elretor.gamesdk.login.storage.sp

import com.elretor.gamesdk.common.storage.sp.BaseSP

object ImoLoginSP : BaseSP("imo_login")
