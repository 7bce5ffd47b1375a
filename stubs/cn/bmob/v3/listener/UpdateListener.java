package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for Bmob's SDK update listener: done(null) when the backend took the change.
 */
public abstract class UpdateListener extends BmobCallback<Void> {

    public abstract void done(BmobException e);

    @Override
    public void done(Void result, BmobException e) {
        done(e);
    }
}
