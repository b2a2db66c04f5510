package com.ralmedor.wenwan.shop.home;

/**
 * Callback for a finished request; HomePresenter passes the parsed HomeInfoModel here.
 */
public interface HomeInterface<T> {

    public void  next(T ob);

}
