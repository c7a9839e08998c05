/*
 * Shows a pull-to-refresh list of microblog posts found by searching a fixed keyword through
 * QQWeiboProxy, and opens one post in detail on tap. onCreate sends the user to authorization when
 * no token is stored; otherwise it sets up the proxy, fetches page 1, parses the JSON into
 * TencentWeibo objects and binds them through ContentAdapter. The field list is the one list the
 * adapter shows: pull-down refresh puts unseen posts from page 0 at the top, fetch-more appends
 * the next page and advances page, and both then notify the adapter. Background threads only wait
 * and post messages; mUIHandler does the fetching and changes the list.
 */
package com.dorrelix.wbshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelix.tencent.weibo.datastore.AuthoSharePreference;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dravadex.R;
import com.pelvofen.yltxshow.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowResActivity extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
    final String showRes= "ShowRes";
    ContentAdapter adapter;
    private QQWeiboProxy mQqWeiboProxy;
    List<TencentWeibo> list;
    /**
     * Next page number to request, kept as a string because findWeibo takes it that way; it
     * becomes "2" once onCreate has fetched page 1 and grows by one after each fetch-more that
     * gets a reply.
     */
    private String page ="1";
    private MyListView weibolist;
    private PullDownView mPullDownView;
    private ListView mListView;
    /**
     * What codes for mUIHandler; each background thread posts exactly one of them.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    /**
     * Scratch flag for the refresh merge: set when a fetched post's text already appears in list,
     * and reset after each fetched post.
     */
    private boolean bool=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_res);
        mPullDownView=(PullDownView)findViewById(R.id.tencentList);
        mPullDownView.setOnPullDownListener(this);
        mListView=mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        //初始化
        mQqWeiboProxy=QQWeiboProxy.getInstance();
        String token=AuthoSharePreference.getToken(ShowResActivity.this);
        // Without a token the activity starts authorization and leaves list and adapter null,
        // which is why the refresh and more branches test list for null.
        if(TextUtils.isEmpty(token)){
        	Toast.makeText(ShowResActivity.this, "请先授权再查看，谢谢！！！", Toast.LENGTH_LONG).show();
        	Intent intent=new Intent();
        	intent.setClass(ShowResActivity.this, TenOAuthShowActivity.class);
        	startActivity(intent);
        }else{
            String openID = AuthoSharePreference.getOpenID(ShowResActivity.this);
            String openKey = AuthoSharePreference.getOpenKey(ShowResActivity.this);
            mQqWeiboProxy.setAccesToakenString(token);
            mQqWeiboProxy.setOpenid(openID);
            mQqWeiboProxy.setOpenKey(openKey);
            // Page is advanced right after this first request, even when the reply is null.
            String string=mQqWeiboProxy.findWeibo("交通路况",page);
            int count=Integer.parseInt(page);
            page=String.valueOf(count+1);
            System.out.println("。。。。。。。。。。");
            if(string!=null){
            	list=getList(string);
            	setListView(list);
            	// Only a non-empty parse is attached to the list view and turns on auto
            	// fetch-more; an empty one just shows a toast.
            	if(adapter.getCount()!=0&&adapter!=null){
            		 mListView.setAdapter(adapter);
            		        mPullDownView.enableAutoFetchMore(true, 1);
            		        mPullDownView.setHideFooter();
            		        mPullDownView.setShowFooter();
            		        
            		        mPullDownView.setHideHeader();
            		        mPullDownView.setShowHeader();
            		        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            					
            					@Override
            					public void onCreateContextMenu(ContextMenu menu, View v,
            							ContextMenu.ContextMenuInfo menuInfo) {
            						
            					}
            				});
            		        // loaddata posts an empty list, so this call only leads to the
            		        // load-data branch's count toast.
            		        loaddata(string);
            	}else{
            		Toast.makeText(ShowResActivity.this, "列表未能初始化...", Toast.LENGTH_SHORT).show();
            	}
            }
            
        }
    }
    /**
     * The adapter wraps the given list itself rather than a copy, so later adds to list show after
     * notifyDataSetChanged.
     */
    public void setListView(List<TencentWeibo> list){
    	adapter = new ContentAdapter(this,0,list);
    }
    /**
     * Opens the URL and decodes the stream into a Drawable; returns null when the URL is malformed
     * or reading fails, and the finally block closes the stream whenever it was opened.
     */
    public static Drawable getDrawableFromUrl(String url){
    	Drawable d =null;
    	InputStream in = null;
    	try{
    		URL drawableURL = new URL(url);
    		URLConnection con = drawableURL.openConnection();
    		in = con.getInputStream();
    		d = Drawable.createFromStream(in,"image");
    	}catch(MalformedURLException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}finally{
    		if(in !=null){
    			try{
    				in.close();
    			}catch(IOException e){
    				e.printStackTrace();
    			}
    		}
    	}
    	return d;
    }
    
    /**
     * Downloads baseUrl with "/40" appended and decodes the response into a Bitmap; I/O errors
     * propagate to the caller.
     */
    public Bitmap getHeadBitmap(String baseUrl) throws IOException{
    	String url = baseUrl + "/40";
    	URL headUrl = new URL(url);
    	HttpURLConnection httpConnection = (HttpURLConnection) headUrl.openConnection();
    	httpConnection.setDoInput(true);
    	httpConnection.connect();
    	InputStream is = httpConnection.getInputStream();
    	Bitmap headMap = BitmapFactory.decodeStream(is);
    	is.close();
    	httpConnection.disconnect();
    	return headMap;
    }
    
   /**
    * Parses a reply whose data field holds an info array of posts, each entry becoming one
    * TencentWeibo. Any JSONException ends parsing and returns the posts built so far, so a
    * malformed reply yields an empty list rather than an error.
    */
   public  ArrayList<TencentWeibo> getList(String string){
	   ArrayList<TencentWeibo> weibos=new ArrayList<TencentWeibo>();
	   JSONObject obj;
	try {
		obj = new JSONObject(string);

	   System.out.println("...1");
	   String data=obj.getString("data");
	   JSONObject nextObj=new JSONObject(data);
	   JSONArray jsonArray=nextObj.getJSONArray("info");
	   for(int i=0;i<jsonArray.length();i++){
		   TencentWeibo ten=new TencentWeibo();
		   JSONObject json=jsonArray.getJSONObject(i);
		   String location=json.getString("location");
		   String nick=json.getString("nick");
		   String https_head=json.getString("head");
		   String image=json.getString("image");
		   // A post without a picture has a null or empty image: kept as null, so no picture loads
		   if(json.isNull("image")||"[]".equals(image)){
			   image=null;
		   }
		   String origtext=json.getString("origtext");
		   String storetime=json.getString("storetime");
		   ten.setHttps_head(https_head);
		   ten.setImage(image);
		   ten.setLocation(location);
		   ten.setNick(nick);
		   ten.setOrigtext(origtext);
		   ten.setStoretime(storetime);
		   weibos.add(ten);
		   System.out.println(ten.toString());
	   }
	   
	} catch (JSONException e) {
		System.out.println("json异常");
	}
	   
	   return weibos;
   }
   /**
    * Posts an empty list under WHAT_DID_LOAD_DATA from a new thread; the string argument is not
    * read.
    */
   public void loaddata(String string){
	   new Thread(new Runnable() {

           @Override
           public void run() {

               try {
                   Thread.sleep(0);
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }

               List<TencentWeibo> lstResult=new ArrayList<TencentWeibo>();
               Message msg=mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
               msg.obj=lstResult;
               msg.sendToTarget();

           }
       }).start();

   }
    
   

    /**
     * Created while the activity is constructed on the main thread, so every message is handled
     * there, where views and list may be touched.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case WHAT_DID_LOAD_DATA:
            	List<TencentWeibo> weibos=(List<TencentWeibo>)msg.obj;
                if(msg.obj!=null){
                	
                    // The empty list from loaddata skips this merge.
                    if(!weibos.isEmpty()){
                        list.addAll(weibos);
                       
                        adapter.notifyDataSetChanged();//使变化在当前页面显示
                    }

                }
                int cou=mListView.getAdapter().getCount()-2;
                Toast.makeText(ShowResActivity.this, cou+"", Toast.LENGTH_LONG).show();
                break;

            case WHAT_DID_REFRESH:
                String footer=(String)msg.obj;
                
                // Refresh always asks for page 0 and leaves page unchanged.
                String string= mQqWeiboProxy.findWeibo("交通路况","0");
                // No reply, or no list to merge into (no token or a failed first fetch): nothing
                // changes.
                if(string==null||list==null){
                	break;
                }
                List<TencentWeibo> lis=getList(string);
                // Fetched posts are walked from last to first and each unseen one is inserted at
                // index 0, so they end up at the top in reply order: for fetched A then B, neither
                // present, B goes in first and A lands above it.
                for(int i=lis.size()-1;i>=0;i--){
                	TencentWeibo weibo=lis.get(i);
                	String weibostr=weibo.getOrigtext();
                	for(int j=0;j<list.size();j++){
                    	String str=list.get(j).getOrigtext();
                    	// Duplicates are detected by equal post text only, compared against every
                    	// entry, including ones inserted earlier in this loop.
                    	if(weibostr.equals(str)){
                    		bool=true;
                    		break;
                    	}
                }
                	if(!bool){
                		list.add(0, weibo);
                	}
                    bool=false;	
                }
                adapter.notifyDataSetChanged();
                 
                break;

            case WHAT_DID_MORE:
                String bottom=(String)msg.obj;
                
                String str= mQqWeiboProxy.findWeibo("交通路况",page);
                // With no reply page stays, so the next pull asks for the same page again; with no
                // list (no token or a failed first fetch) nothing changes.
                if(str==null||list==null){
                	break;
                }
                
                // Page advances only after a non-null reply: from "2" the request used 2 and page
                // becomes "3".
                int coun=Integer.parseInt(page);
                coun=coun+1;
                page=String.valueOf(coun);
                
                System.out.println(str);
                List<TencentWeibo> tlist=getList(str);
               
                 // Next-page posts are appended in reply order with no duplicate check.
                 for(int i=0;i<tlist.size();i++){
                	TencentWeibo wb=tlist.get(i);
                	list.add(wb);
                }
                 
                System.out.println("Page:::::::" + page);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    };
    

	@Override
	public void onRefresh() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mPullDownView.RefreshComplete();
                Message msg=mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj="After refresh " + System.currentTimeMillis();
                msg.sendToTarget();

            }
        }).start();
		
	}

	@Override
	public void onMore() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mPullDownView.notifyDidMore();
                Message msg=mUIHandler.obtainMessage(WHAT_DID_MORE);
                msg.obj="After more " + System.currentTimeMillis();
                msg.sendToTarget();
            }
        }).start();
	}
	//点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// Position is reduced by one before indexing list, so a tap at position 1 opens list item
		// 0; the post's fields travel as extras that TencentWbActivity reads back by the same
		// keys.
		TencentWeibo content=list.get(position-1);
		intent.putExtra("tenNick", content.getNick());
		intent.putExtra("origText", content.getOrigtext());
		intent.putExtra("tenTime", content.getStoretime());
		intent.putExtra("poiImage", content.getImage());
		intent.putExtra("https_head", content.getHttps_head());
		intent.setClass(ShowResActivity.this, TencentWbActivity.class);
		startActivity(intent);
		
	}
	
	/**
	 * Adapter over the same list object the activity changes; getCount and getItem read it
	 * directly.
	 */
	class ContentAdapter extends ArrayAdapter<TencentWeibo>{
		private List<TencentWeibo> items;
		AsyncImageLoader asyncImageLoader;
		//异步加载：图片问题
		public ContentAdapter (Context context,int textViewResourceId,List<TencentWeibo> items){
			super(context,textViewResourceId,items);
			this.items = items;
			
		}
		
		@Override
		public int getCount(){
			return items.size();
		}
		@Override
		public TencentWeibo getItem(int position){
			return items.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			// A new loader per row still shares the static drawable cache, so an image fetched
			// once is reused across rows and by the detail screen.
			asyncImageLoader = new AsyncImageLoader();
			// A row is inflated only when no recycled view is supplied; a recycled row's texts and
			// images are all set again below.
			if(v == null){
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.demo, null);
				
			}
			TencentWeibo content = items.get(position);
			if(content != null){
				TextView tenNick = (TextView) v.findViewById(R.id.tenNick);
				TextView time = (TextView) v.findViewById(R.id.tenTime);
				TextView origText = (TextView) v.findViewById(R.id.tenOrigText);
				ImageView poiImage = (ImageView) v.findViewById(R.id.tenImage);
				ImageView https_head = (ImageView) v.findViewById(R.id.https_head);
				tenNick.setText(content.getNick());
				origText.setText(content.getOrigtext());
				String strtime=content.getStoretime();
				// storetime is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, so 60 becomes 60000.
				long storetime=Long.parseLong(strtime);
				Date date =new Date(storetime*1000);

				SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String sDateTime=sdf.format(date);
				time.setText(sDateTime);
				System.out.println(sDateTime);
				String imageurl=content.getImage();
				if(imageurl!=null){
					imageurl=imageurl.substring(2,imageurl.length()-2);
	    			System.out.println("Image: "+imageurl);
	    			imageurl=imageurl.replaceAll("\\\\", "");
	    			
	    			System.out.println("ImageURL:"+imageurl);
	    			imageurl=imageurl+"/";	
					// A cached drawable comes back at once; otherwise null is returned, and the
					// callback sets the image on poiImage when the download thread's message
					// reaches the main thread.
					Drawable content_image = asyncImageLoader.loadDrawable(imageurl,poiImage, new AsyncImageLoader.ImageCallback(){
					@Override
					public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);

					}

				},1);
					if(content_image!=null){
						poiImage.setImageDrawable(content_image);
					}
				}else{
					// A recycled row must not keep another post's picture.
					poiImage.setImageDrawable(null);
				}
				//头像
				String headString = content.getHttps_head();
				// The avatar URL is passed as stored, with no unwrapping.
				Drawable cachedImage = asyncImageLoader.loadDrawable(headString, https_head,new AsyncImageLoader.ImageCallback(){

					@Override
					public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);

					}

				},0);
					if(cachedImage!=null){
						https_head.setImageDrawable(cachedImage);
					}
				System.out.println(imageurl);
			}
			return v;
		}
	}
}
