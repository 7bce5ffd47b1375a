package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.datatype.BmobFile;

/**
 * Stand-in for Bmob's SDK batch upload listener (see BmobFile.uploadBatch).
 */
public interface UploadBatchListener {

    void onSuccess(List<BmobFile> files, List<String> urls);

    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int statuscode, String errormsg);
}
