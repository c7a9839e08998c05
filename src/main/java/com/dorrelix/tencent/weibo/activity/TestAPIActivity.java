/*
 * Compose screen that posts text, alone or with one picture, to Tencent Weibo through the
 * QQWeiboProxy singleton, whose credentials the entry screen loaded. mPicPath decides the kind of
 * post. onCreate points it at abc.png on external storage and writes that file from a bundled
 * drawable when it is missing. onActivityResult replaces it with the chosen picture's path, and
 * the delete dialog or a failed write clears it. A text watcher disables sending past 140
 * characters, and the send button checks the stored token before posting and reports the outcome
 * in a toast.
 */
package com.dorrelix.tencent.weibo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelix.tencent.weibo.datastore.AuthoSharePreference;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dorrelix.tencent.weibo.util.CommonLog;
import com.dorrelix.tencent.weibo.util.LogFactory;
import com.dravadex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAPIActivity extends Activity implements OnClickListener {

	/**
	 * The limit is counted in Java chars of the edit text, so each UTF-16 unit counts as one.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;
	private final CommonLog log = LogFactory.createLog();
	private ImageView image;
	/**
	 * onActivityResult does not check the request code, so any successful result is treated as a
	 * picked image.
	 */
	private final int IMAGE_CODE = 1; // 这里的IMAGE_CODE是自己任意定义的
	private final String IMAGE_TYPE = "image/*";
	private FrameLayout mPiclayout;
	private Button close;
	private Button mSend;
	private EditText mEdit;
	private ImageView buttonPicc;// 修改图片

	private TextView mTextNum;// 剩余字数
	private QQWeiboProxy mQqWeiboProxy;

	/**
	 * Path posted with the text; an empty string means a text-only post.
	 */
	private String mPicPath = Environment.getExternalStorageDirectory() + "/abc.png";
	/**
	 * Shared by getSDPath, createDir and saveImage: it is set to the storage directory, then
	 * reused by saveImage for the target file.
	 */
	private File sdcardD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_layout);
		mQqWeiboProxy = QQWeiboProxy.getInstance();
		mTextNum = (TextView) findViewById(R.id.ten_text_limit);
		close = (Button) findViewById(R.id.tenClose);
		close.setOnClickListener(this);
		mSend = (Button) findViewById(R.id.tenSend);
		mSend.setOnClickListener(this);
		LinearLayout total = (LinearLayout) findViewById(R.id.ten_text_limit_unit);
		total.setOnClickListener(this);
		ImageView picture = (ImageView) findViewById(R.id.tenDelPic);
		picture.setOnClickListener(this);
		// 修改图片
		buttonPicc = (ImageView) findViewById(R.id.tenImage);
		buttonPicc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(TestAPIActivity.this);
				builder.setIcon(R.drawable.ic_lan);
				builder.setTitle("更换图片");
				builder.setMessage("确定更换？");
				builder.setPositiveButton("更换",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 使用intent调用系统提供的相册功能，使用startActivityForResult是为了获取用户选择的图片
						Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
						getAlbum.setType(IMAGE_TYPE);
						startActivityForResult(getAlbum, IMAGE_CODE);
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});

		// 字数提示
		mEdit = (EditText) findViewById(R.id.tenEdit);
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mText = mEdit.getText().toString();
				// Example: 150 characters shows 10 in red and disables send, while 100 characters
				// shows 40 in gray and enables it. Exactly 140 shows 0 and still allows sending.
				int len = mText.length();
				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.GRAY);
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}

				} else {
					len = len - WEIBO_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
				mTextNum.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEdit.setHint("请输入微博内容..");

		// 图片
		mPiclayout = (FrameLayout) findViewById(R.id.tenPic);
		
		 File mfile = new File(mPicPath);
		 // When the file is missing, the bundled drawable is written out and the file is checked
		 // again. If it still does not exist, for example when storage is not mounted, the frame
		 // is hidden and the path cleared, so a send is text only.
		 if(!mfile.exists()){
			 System.out.println("。。。。。没有图片。。。。。");
			 saveImage();
			 mPiclayout.setVisibility(View.VISIBLE);
			 mPicPath = Environment.getExternalStorageDirectory() + "/abc.png";
			 File file = new File(mPicPath);
			 if (file.exists()) {
				 Bitmap pic = BitmapFactory.decodeFile(mPicPath);
				 image = (ImageView) findViewById(R.id.tenImage);
				 image.setImageBitmap(pic);
			 } else {
				 mPiclayout.setVisibility(View.GONE);
				 mPicPath = "";
			 }
		 }else{
			 mPiclayout.setVisibility(View.VISIBLE);
			 File file = new File(mPicPath);
			 if (file.exists()) {
				 Bitmap pic = BitmapFactory.decodeFile(mPicPath);
				 image = (ImageView) findViewById(R.id.tenImage);
				 image.setImageBitmap(pic);
			 } else {
				 mPiclayout.setVisibility(View.GONE);
			 }
		 }	
	}

	// 添加完图片后，在此方法中处理图片并显示在界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Bitmap bmp = null;
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			System.out.println("The path is:" + data.getDataString());
			// Content URIs are resolved to a file path through the MediaStore data column. The
			// loader is called directly, so the query runs on the calling thread.
			if (data.getDataString().startsWith("content")) {
				String[] proj = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(this, uri, proj, null,
						null, null);
				Cursor cursor = loader.loadInBackground();
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read, since the query names a single item.
				cursor.moveToFirst();
				mPicPath = cursor.getString(column_index);
				System.out.println("The2 path is:" + cursor.getString(column_index));
				cursor.close();
			} else {
				mPicPath = Uri.decode(data.getDataString()).substring(
						new String("file:///").length() - 1);
			}
			ContentResolver cr = this.getContentResolver();
			try {
				boolean recycleFlag = false;
				if (recycleFlag)
					bmp.recycle();

				// The preview is always decoded from the URI itself. The path found above is only
				// used when sending. A large photo is decoded at a fraction of its size, about the
				// screen's width, so it fits in memory.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// The bounds pass consumes the stream, so it is closed and a fresh one is opened
				// for the real decode.
				InputStream in = cr.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				// Example: a 3000 by 2000 photo on a 720 pixel wide screen gives 3000 / 720 = 4,
				// so it is decoded at 750 by 500. When the longer side is below the screen width,
				// integer division yields 0 and the outer max raises it to 1.
				opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / getResources().getDisplayMetrics().widthPixels);
				opts.inJustDecodeBounds = false;
				in = cr.openInputStream(uri);
				bmp = BitmapFactory.decodeStream(in, null, opts);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			image = (ImageView) findViewById(R.id.tenImage);
			// If decoding failed, bmp stays null and the preview is cleared, while mPicPath keeps
			// the new path.
			image.setImageBitmap(bmp);
			System.out.println("the path is :" + mPicPath);
		} else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the external storage path only when its state is MEDIA_MOUNTED, and null otherwise.
	 * As a side effect, sdcardD ends up as that directory or null.
	 */
	public String getSDPath() {
		sdcardD = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdcardD = Environment.getExternalStorageDirectory();
		}
		if (sdcardD != null) {
			return sdcardD.toString();
		} else {
			return null;
		}
	}

	/**
	 * Leaves sdcardD set to the storage directory when storage is mounted and null otherwise, with
	 * a toast when no card is found. saveImage reads sdcardD right after this call.
	 */
	public void createDir() {
		if (getSDPath() == null) {
			Toast.makeText(this, "未找到SD卡", 1000).show();
		} else {
			if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
				sdcardD = Environment.getExternalStorageDirectory();
				System.out.println(sdcardD.getPath());
			}else {
				System.out.println("false");
			}
		}

	}

	public void saveImage() {
		createDir();
		// 没有SD卡时无法保存
		if (sdcardD == null) {
			return;
		}
		// The target is the same abc.png that mPicPath starts with, so onCreate's second exists
		// check finds it after a successful write.
		String path = sdcardD.getPath() + "/" + "abc.png";
		sdcardD = new File(path);
		Bitmap btmap = BitmapFactory.decodeResource(getResources(),R.drawable.abc);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(sdcardD);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// When the file cannot be opened, nothing is written, and onCreate then hides the picture
		// frame.
		if (out == null) {
			return;
		}
		// PNG is lossless, so the quality value 100 does not change the output.
		btmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("图片存放成功");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tenClose:
			this.finish();
			break;
		case R.id.tenSend:
			// A missing or empty stored token blocks posting with a login prompt.
			String token = AuthoSharePreference.getToken(TestAPIActivity.this);
			if (TextUtils.isEmpty(token)) {
				Toast.makeText(this, getString(R.string.please_login),Toast.LENGTH_LONG).show();
			} else {
				// 发送文字+图片
				String content = mEdit.getText().toString();
				// The toast tells whether Tencent Weibo took the post. Afterwards the entry screen is
				// started, while this screen stays open.
				if (!TextUtils.isEmpty(mPicPath)) {
					Toast.makeText(this, sendWeibo(content, mPicPath) ? "分享成功" : "分享失败", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, sendLetter(content) ? "分享成功" : "分享失败", Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent();
				intent.setClass(this, TencenWeiboClientActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ten_text_limit_unit:
			// Tapping the counter asks before clearing all text. Clearing fires the watcher, which
			// resets the counter to 140.
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.attention)
					.setMessage(R.string.delete_all)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mEdit.setText("");
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			dialog.show();
			break;
		case R.id.tenDelPic:
			Dialog dialog2 = new AlertDialog.Builder(this)
					.setTitle(R.string.attention)
					.setMessage(R.string.del_pic)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Hiding the frame and clearing mPicPath turns the next send
									// into a text-only post; the picture file stays on storage.
									mPiclayout.setVisibility(View.GONE);
									mPicPath = "";
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			dialog2.show();
			break;
		}
	}
	/**
	 * 发表一条纯文本的微博
	 */
	private boolean sendLetter(String content){
		return sent(mQqWeiboProxy.sendWeibo(content));
	}

	/**
	 * 获取用户信息2
	 */
	@SuppressWarnings("unused")
	private void getUser_2(){
		mQqWeiboProxy.getUserInfo();
	}

	/**
	 * 发表一条图片微博
	 */
	private boolean sendWeibo(String content,String path){
		return sent(mQqWeiboProxy.sendWeibo(content, path));
	}

	/**
	 * True when Tencent Weibo answered with ret 0; no reply or another ret is a failure.
	 */
	private boolean sent(String reply){
		try {
			// A reply that is not JSON, or has no integer ret, throws JSONException and counts as
			// a failure. For example, {"ret":0} succeeds and {"ret":3} fails.
			return reply != null && new JSONObject(reply).getInt("ret") == 0;
		} catch (JSONException e) {
			return false;
		}
	}


}
