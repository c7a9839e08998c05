/*
 * Publishes a traffic note typed by the user to the server. A press first checks the login state
 * held by HttpUtil, and without a login it sends the user to the login screen and closes.
 * Otherwise it adds the user name and the city, street and coordinates read from MainActivity's
 * static location to the text. It posts them as form fields and closes only when the JSON reply
 * carries "info" set to true.
 */
package com.pelvofen.yltxshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydenex.userlocate.HttpUtil;
import com.brareren.more.LoginActivity;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YltxShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yltx_share);
		final EditText sharetoyltx = (EditText) findViewById(R.id.sharetoyltx);
		Button bn = (Button) findViewById(R.id.share);
        bn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (HttpUtil.isLogined()==false) {
                    Intent intent = new Intent(YltxShareActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(YltxShareActivity.this, "您未登录，不能进行此操作", Toast.LENGTH_LONG).show();  
                    // Finishing removes this screen from the back stack, so leaving the login
                    // screen does not return here.
                    YltxShareActivity.this.finish();;
                } else {
                    String userName=HttpUtil.getUsername();
                    
                    String infoDetail = sharetoyltx.getText().toString();
                    String city = MainActivity.myLocation.getCity();
                    String street = MainActivity.myLocation.getStreet();
                    // Coordinates go as Double.toString text: 31.5 is sent as "31.5", while values
                    // under 0.001 switch to exponent form such as "1.0E-4".
                    String latitude = Double.toString(MainActivity.myLocation.getLatitude());
                    String longitude = Double.toString(MainActivity.myLocation.getLongitude());
                    Timestamp now=new Timestamp(System.currentTimeMillis());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", userName);
                    params.put("infoDetail", infoDetail);
                    params.put("city", city);
                    params.put("street", street);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff in the
                    // device's time zone.
                    params.put("time", now.toString());
                    try {
                        // The post runs directly in the click handler, on the UI thread.
                        String result = HttpUtil.sendPost("servlet/TrafficInfoInsertServlet", params);
                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(result);
                            boolean reg = jsonObject.getBoolean("info");
                            // A reply with "info" false leaves the screen open with the text kept
                            // and shows no message.
                            if (reg == true) {
                                Toast.makeText(YltxShareActivity.this, "发布成功", Toast.LENGTH_LONG).show();

                               YltxShareActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                        Intent intent = new Intent(YltxShareActivity.this, MainActivity.class);
                        startActivity(intent);
                        Toast.makeText(YltxShareActivity.this, "网络有问题，再试试吧", Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

	}

}
