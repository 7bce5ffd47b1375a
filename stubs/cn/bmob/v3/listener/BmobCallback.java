package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Part of the stand-in for Bmob's SDK: the common base of its result listeners, so that the
 * in-process backend (cn.bmob.v3.Bmob) can answer each of them the same way, on the main thread.
 * The result is null when e is not.
 */
public abstract class BmobCallback<R> {

    public abstract void done(R result, BmobException e);
}
