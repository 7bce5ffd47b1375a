package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for Bmob's SDK query listener. Subclassed anonymously; for BmobQuery.getObject its
 * type argument names the table read (new QueryListener<ItemBean>() {...}); BmobSMS answers an
 * Integer through it.
 */
public abstract class QueryListener<T> extends BmobCallback<T> {

    @Override
    public abstract void done(T result, BmobException e);
}
