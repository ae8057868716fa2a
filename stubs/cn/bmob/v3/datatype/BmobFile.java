/*
 * Stand-in for the Bmob SDK's BmobFile (the SDK is not served here): an upload copies the file into
 * the store's file area, a folder under the system's temporary folder, and gives it a file: URL.
 */
package cn.bmob.v3.datatype;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.nio.file.Files;
import java.util.UUID;

public class BmobFile implements Serializable {
	private final File file;
	private String url;

	public BmobFile(File file) {
		this.file = file;
	}

	public String getFileUrl() {
		return url;
	}

	public void upload(Context context, final UploadFileListener listener) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					File area = new File(System.getProperty("java.io.tmpdir"), "bmob-files");
					area.mkdirs();
					File stored = new File(area, UUID.randomUUID() + "-" + file.getName());
					Files.copy(file.toPath(), stored.toPath());
					url = stored.toURI().toString();
					listener.onSuccess();
				} catch (IOException e) {
					listener.onFailure(9015, e.toString());
				}
			}
		}, 200);
	}

	public void loadImageThumbnail(Context context, ImageView view, int width, int height) {
		view.setImageBitmap(BitmapFactory.decodeFile(new File(URI.create(url)).getPath()));
	}
}
