/*
 * Shows one post in full from the extras ShowResActivity puts on tap: nick, text, formatted time,
 * the post picture when there is one, and the avatar. Images go through AsyncImageLoader, so ones
 * already cached by the list appear at once and others are set by the callback when their download
 * finishes.
 */
package com.dorrelix.wbshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TencentWbActivity extends Activity {
	/**
	 *  头像 +
	 *  微博内容
	 *  微博图片
	 *  发布时间
	 *
	 */
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.rt_tencentwb);
	        //获取异步加载图片的类
	        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	        Intent intent=getIntent();
	        String tenNicks = intent.getStringExtra("tenNick");
	        String origTexts =intent.getStringExtra("origText");
	        String tenTimes =intent.getStringExtra("tenTime");
	        String poiImages =intent.getStringExtra("poiImage");
	        String https_heads =intent.getStringExtra("https_head");
	        
	        //将该活动中的控件与数据源一一映射，相互对应
	        TextView tenNick = (TextView) findViewById(R.id.tenNicks);
	        TextView time = (TextView) findViewById(R.id.tenTimes);
	        TextView origText = (TextView) findViewById(R.id.tenOrigTextss);
	        ImageView poiImage = (ImageView) findViewById(R.id.tenImages);
	        ImageView https_head=(ImageView)findViewById(R.id.https_heads);
	        tenNick.setText(tenNicks);
	        origText.setText(origTexts);
	        //将时间戳转换成时间格式
	        String strtime=tenTimes;
	        // tenTime is a seconds count; times 1000 gives milliseconds, so 60 becomes 60000,
	        // shown as month/day/year and 24-hour time.
	        long storetime=Long.parseLong(strtime);
	        Date date =new Date(storetime*1000);
	        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	        String sDateTime=sdf.format(date);
	        time.setText("发表于"+sDateTime);
	        System.out.println(sDateTime);
	        //异步加载微博图片
	        String imageurl=poiImages;
	        // A post without a picture carries a null extra, so no picture load starts.
	        if(imageurl!=null){
	        	// Same unwrapping as the list row: two characters off each end, backslashes
	        	// removed, slash appended, so the URL matches the cache key the list used.
	        	imageurl=imageurl.substring(2,imageurl.length()-2);
    			System.out.println("Image: "+imageurl);
    			imageurl=imageurl.replaceAll("\\\\", "");
    			System.out.println("ImageURL:"+imageurl);
    			imageurl=imageurl+"/";	
				Drawable content_image = asyncImageLoader.loadDrawable(imageurl,poiImage, new AsyncImageLoader.ImageCallback(){
				public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
					imageView.setImageDrawable(imageDrawable);
				}

			},1);

					if(content_image!=null){
						poiImage.setImageDrawable(content_image);
					}
					
			}
				//异步加载头像
				String headString = https_heads;
				// The avatar URL is used unchanged, again matching the list's cache key.
				Drawable cachedImage = asyncImageLoader.loadDrawable(headString, https_head,new AsyncImageLoader.ImageCallback(){
					public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);

						}

				},0);
					if(cachedImage!=null){
						https_head.setImageDrawable(cachedImage);
					}
	        
	 } 
}
