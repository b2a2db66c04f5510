package com.ralmedor.wenwan.shop.home;

/**
 * Callback for a finished request; HomePresenter passes the parsed HomeInfoModel here, or the
 * IOException of a failed request.
 */
public interface HomeInterface<T> {

    public void  next(T ob);

}
