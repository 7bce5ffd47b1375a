package cn.bmob.v3.datatype;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.UploadBatchListener;

/**
 * Stand-in for Bmob's SDK file upload: uploadBatch copies the files into the in-process backend's
 * own folder (see Bmob) and hands back file:// URLs of the copies; a file that cannot be read, or
 * no network, goes to onError. The listener is called later, on the main thread.
 */
public class BmobFile {

    public static void uploadBatch(String[] filePaths, final UploadBatchListener listener) {
        final List<BmobFile> files = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        String error = Bmob.online() ? null : "network unavailable";
        File folder = new File(Bmob.folder(), "files");
        folder.mkdirs();
        for (int i = 0; error == null && i < filePaths.length; i++) {
            File source = new File(filePaths[i]);
            File copy = new File(folder, UUID.randomUUID() + "_" + source.getName());
            try {
                Files.copy(source.toPath(), copy.toPath());
                files.add(new BmobFile());
                urls.add("file://" + copy.getAbsolutePath());
            } catch (IOException e) {
                error = "cannot read " + filePaths[i];
            }
        }
        final String message = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    listener.onSuccess(files, urls);
                } else {
                    listener.onError(1, message);
                }
            }
        });
    }
}
