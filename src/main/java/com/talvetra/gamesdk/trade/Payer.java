/*
 * Adds nothing to SDKPersional except its own serialVersionUID; PayAPI fills it through the
 * inherited setters.
 */
package com.talvetra.gamesdk.trade;

import com.talvetra.gamesdk.bean.SDKPersional;

class Payer extends SDKPersional{

	private static final long serialVersionUID = 3910482917839502763L;
}
