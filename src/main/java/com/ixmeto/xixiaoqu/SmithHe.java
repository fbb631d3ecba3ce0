/*
 * zuocai calls the subclass hooks xicai then shenghuo, in that order.
 */
package com.ixmeto.xixiaoqu;

public abstract class SmithHe {
	public void zuocai() {
		xicai();
		shenghuo();
	}
	
	public abstract void xicai();
	
	public abstract void shenghuo();
}
