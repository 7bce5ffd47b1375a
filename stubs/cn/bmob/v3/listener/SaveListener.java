package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for Bmob's SDK listener of the same name. Subclassed anonymously with the type
 * argument given, e.g. new SaveListener<String>() {...}.
 */
public abstract class SaveListener<T> extends BmobCallback<T> {

    @Override
    public abstract void done(T result, BmobException e);
}
