/*
 * Item contract for the bottom-sheet popup; only the name gets displayed.
 */
package com.zenvirix.baicaihui.base.navigation;

public interface ShowPopupWindowImp {
	String getId();
	String getName();
}
