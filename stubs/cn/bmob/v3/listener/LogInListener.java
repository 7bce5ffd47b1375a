package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for Bmob's SDK listener of the same name. Subclassed anonymously with the type
 * argument given, e.g. new LogInListener<BmobUser>() {...}.
 */
public abstract class LogInListener<T> extends BmobCallback<T> {

    @Override
    public abstract void done(T result, BmobException e);
}
