package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for Bmob's SDK find listener. Subclassed anonymously, and its type argument names the
 * table that BmobQuery.findObjects searches (new FindListener<ItemBean>() {...}).
 */
public abstract class FindListener<T> extends BmobCallback<List<T>> {

    @Override
    public abstract void done(List<T> list, BmobException e);
}
