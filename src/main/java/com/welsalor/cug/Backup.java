package com.welsalor.cug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Automatic backup: DataDbAdapter.close and closeAll set an alarm for this receiver ten minutes
 * on, and open cancels it. It copies the database to Spensa/Backup/data on external storage, the
 * file that DatabaseInfo's backup writes and Export.Restore reads.
 */
public class Backup extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;

		File dbFile = context.getDatabasePath(DataDbAdapter.DATABASE_NAME);
		File exportDir = new File(Environment.getExternalStorageDirectory(), HomeScreen.BACKUP_PATH);
		if (!exportDir.exists()) exportDir.mkdirs();

		try {
			FileChannel inChannel = new FileInputStream(dbFile).getChannel();
			FileChannel outChannel;
			try {
				outChannel = new FileOutputStream(new File(exportDir, dbFile.getName())).getChannel();
			} catch (IOException e) {
				inChannel.close();
				throw e;
			}
			try {
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				inChannel.close();
				outChannel.close();
			}
		} catch (IOException e) {
			Log.e("mypck", e.getMessage(), e);
		}
	}
}
