package com.zenvirix.baicaihui.imp;

/**
 *do something after call back.
 */

public interface BaseCallBack {
    /**
     * value is an untyped Object; the receiver must cast it.
     */
    void callBack(Object value);
}
