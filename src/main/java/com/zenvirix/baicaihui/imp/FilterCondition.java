/*
 * A filter option with an id, a display name and a chosen flag given as a String.
 */
package com.zenvirix.baicaihui.imp;

/**
 * 筛选接口
 */
public interface FilterCondition {
    public String getId();
    public String getName();
    public String isChoose();
}
