package cn.bmob.v3.exception;

/**
 * Stand-in for Bmob's SDK exception: the failure a callback of the in-process backend receives.
 */
public class BmobException extends Exception {

    public BmobException(String message) {
        super(message);
    }
}
