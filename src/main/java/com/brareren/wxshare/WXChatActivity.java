/*
 * Lets the user pick a picture from a content chooser or the camera, previews it, and shares it as
 * an image message through the WeChat SDK. onCreate wires the buttons and builds the IWXAPI from
 * the app id string resource, and onActivityResult stores each decoded bitmap in picture and in
 * the preview. Both share buttons read picture: while it is null they show a toast, and otherwise
 * they call sharePictureToWx with a scene number and close the screen.
 */
package com.brareren.wxshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Log;
import com.dravadex.R;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.Utilll;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WXChatActivity extends Activity {
	
	//控件
	private ImageView wxPicture;
	private Button toCircleBtn;
	private Button toFriendBtn;
	private Button back;
    private IWXAPI wxApi;
    private String wxAppId;
    /**
     * Last bitmap decoded in onActivityResult. It is null until then, and that null is what stops
     * both share buttons from sending.
     */
    private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxchat_ll);
        YltxApplication yltx = YltxApplication.getInstance();  
		yltx.addActivity(this);
		picture=null;
		
		//各控件初始化
		wxPicture=(ImageView) findViewById(R.id.wxPicturell);
		toCircleBtn=(Button) findViewById(R.id.toCircleBtnll);
		toFriendBtn=(Button) findViewById(R.id.toFriendBtnll);
		back=(Button) findViewById(R.id.backll);
		//wxApi初始化
		wxAppId=getResources().getString(R.string.wxAppIDll);
		wxApi=WXAPIFactory.createWXAPI(this, wxAppId, false);
		
		//返回按钮
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				WXChatActivity.this.finish();
			}			
		});
		
		//加载图片按钮
		wxPicture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(WXChatActivity.this);
				builder.setIcon(R.drawable.ic_lal);
				builder.setTitle(R.string.getPictListll);
				String[]getPictList=WXChatActivity.this.getResources().getStringArray(R.array.getPictListll);
				// Item positions follow the getPictListll string array: position 0 opens a content
				// chooser for any image type and position 1 opens the camera. The request codes 0
				// and 1 are how onActivityResult tells the two apart.
				builder.setItems(getPictList, new android.content .DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
							case 0:Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
								   intent.addCategory(Intent.CATEGORY_OPENABLE);
								   intent.setType("image/*");
								   startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
								   break;
							case 1://通过安卓接口判断设备内是否有响应拍照的模块
								   // When no activity answers the camera action, the tap does
								   // nothing and no message is shown.
								   boolean camaraAvailable=isIntentAvailable(WXChatActivity.this, MediaStore.ACTION_IMAGE_CAPTURE);  
								   if(camaraAvailable==true){
									   Log.i("camaraAvailable", "true");
									   Intent intent2=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
									   startActivityForResult(intent2, 1); 
								   }
								   break;
						}
					}
				});
				builder.show();
			}			
		});
	
		//分享到朋友圈按钮
		toCircleBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(picture==null){				    
					Toast.makeText(WXChatActivity.this, "请猛戳页面中央图框载入您要分享的图片！", Toast.LENGTH_SHORT).show();
				}
				else{
					// This button passes 1 and the friend button passes 0, and the value goes
					// straight into req.scene. The screen finishes as soon as the request is
					// handed to the SDK, whatever the outcome.
					WXChatActivity.this.sharePictureToWx(1);
				    WXChatActivity.this.finish();
				}
				
			}
		});
		
		//分享到好友按钮
		toFriendBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				if(picture==null){					
					Toast.makeText(WXChatActivity.this, "请猛戳页面中央图框载入您要分享的图片！", Toast.LENGTH_SHORT).show();
				}
				else{
					WXChatActivity.this.sharePictureToWx(0);
				    WXChatActivity.this.finish();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){ 
			// The success toast appears before decoding, so it shows even when no bitmap comes
			// out.
			Toast.makeText(WXChatActivity.this,"成功选择图片", Toast.LENGTH_LONG).show();
			Bitmap pic=null;
			// Request code 0 is the chooser result: the picked content URI is opened as a stream
			// and decoded at full size.
			if(requestCode==0){
				try {
					InputStream in=WXChatActivity.this.getContentResolver().openInputStream(data.getData());
					pic=BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}
			else{
				// Any other code is the camera. No output URI was supplied, so the camera returns
				// only a small bitmap in the "data" extra.
				Bundle extras=data.getExtras();
				pic=(Bitmap)extras.get("data");
			}
			// A failed decode leaves picture and the preview unchanged, so an earlier image stays
			// shareable.
			if(pic==null){
				Log.i("getPicture", "fail");
			}
			else{
				picture=pic;
				wxPicture.setImageBitmap(pic);
			}
		}
		else{
			Toast.makeText(WXChatActivity.this,"请重新选择图片",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wxchat_ll, menu);
		return true;
	}

	private boolean isIntentAvailable(Context context, String action) {  
		final PackageManager packageManager = context.getPackageManager();  
		final Intent intent = new Intent(action);  
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);  
		return list.size() > 0;  
	}  
	
	private void sharePictureToWx(int wxScene){
		WXImageObject imgObj=new WXImageObject(picture);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject=imgObj;
		// The thumbnail is always 150 by 150 whatever the aspect ratio, so a 300 by 600 picture is
		// scaled by one half across and one quarter down.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(picture, 150, 150, true);
		msg.thumbData=Utilll.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		// The current time in milliseconds tags the request as its transaction string.
		req.transaction=String.valueOf(System.currentTimeMillis());
		req.message=msg;
		req.scene=wxScene;
		wxApi.sendReq(req);
	}
}
