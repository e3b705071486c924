/*
 * Lets the player buy in-game packs, or a game reset, through WeChat Pay, and grants the purchase
 * once its order is confirmed paid. Each of six buy buttons passes a shared five-second throttle.
 * It then starts a background thread that fetches a signed order from the pay server, stores the
 * order number and a per-button token in static fields of CalnoroApplication, and hands a PayReq
 * to the WeChat SDK. When the activity resumes with CalnoroApplication.isDebug set, another thread
 * queries that order's status. If the order is paid and not yet claimed in this process, the token
 * picks the loot or the reset, the game is saved to slot 0 and the static fields are cleared.
 * Background threads report only through messageHandler, which shows toasts on the main thread.
 */
package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.ChestTile;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.HttpUtil;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.savegames.Savegames;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public final class calnoro01 extends Activity implements OnClickListener{
/**
 * Time in milliseconds of the last click that canRequestPay let through. All six buy buttons share
 * it, so a click on one also blocks the others; it starts at 0, so the first click passes.
 */
public long lastPayClickTime;
	/**
	 * 支付代码api 
	 */
	private boolean canRequestPay() {
		long now = System.currentTimeMillis();
		// A click less than 5000 ms after the last accepted one is refused and does not move the
		// window. Example: accepted at 10000, a click at 13000 is refused (3000 < 5000), one at
		// 15000 passes (5000 is not < 5000) and becomes the new start. Only click listeners on the
		// main thread call this, so no locking is used.
		if( (now-lastPayClickTime)<5000 ){
			return false;
		}
		lastPayClickTime = now;		
		return true;
	}

    private GameState gameState;
    private AppComponents dataManager;
private String dialogState = "yesno";
    private TextView titleText;
    private TextView descriptionText;
    private Button rebornButton;
    private String titleString;
    private String descriptionString;
    /**
     * Created and registered in onCreate before any button can start a pay thread; the pay threads
     * call sendReq on it.
     */
    private  IWXAPI wxApi;
    
    /**
     * Saves the current game with a summary line built from level, energy and money, and returns
     * what Savegames.save reports. The purchase flow always passes slot 0.
     */
    private boolean saveToSlot(int slot) {
        PlayerStats stats = gameState.renderState.stats;
        return Savegames.save(gameState, this, slot, getString(R.string.savegame_currenthero_displayinfo, stats.getLevel(), stats.getEnergy(), stats.getMoney()));
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CalnoroApplication app = CalnoroApplication.getApp(this);
        // Without a ready player there is no game state to grant packs to, so the activity closes
        // before any field is set and the rest of onCreate never runs.
        if (!app.isPlayerReady()) {
            finish();
            return;
        }
	 CalnoroApplication.getInstance().doshowad = true;
        gameState = app.getPlayer();
        dataManager = app.getComponents();
        // The pay server's address comes from the settings (GameBinder.payServer); HttpUtil sends
        // the requests that name the game's address there.
        HttpUtil.payServer = dataManager.gameBinder.payServer;
        PlayerStats stats = gameState.renderState.stats;
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
        wxApi=WXAPIFactory.createWXAPI(this,null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.calnoro01);
        titleText = (TextView) findViewById(R.id.calnoro_title1);
        descriptionText = (TextView) findViewById(R.id.calnoro__description1);
// Each of the six buy buttons follows the same steps and differs only in the order script it
// requests and the token it stores; this one stores "yilibao".
Button dali = (Button) findViewById(R.id.shusanup_dalibao);
        dali.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// A refused click only shows a toast; no thread starts.
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		// The request runs on a new thread because Android forbids network I/O on the main thread;
		// results go back through messageHandler because toasts have to be shown from the main
		// thread.
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datadata=HttpUtil.httpGet("http://shop.example/ss05/wxapay02.php");//获取prepay_id
						// A null or empty body counts as a server error (message 3).
						if(datadata!=null && datadata.length>0){
							String datatext = new String(datadata);
							JSONObject obj = new JSONObject(datatext);
							// A "retcode" key marks a failure from the server; it is only logged
							// with "retmsg", and no toast shows.
							if(!obj.has("retcode")){
								// order_arr holds the signed order as a JSON string, so it is
								// parsed a second time. Any missing key throws a JSONException and
								// ends in message 3.
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
// userName and userToken must be set before sendReq, because onResume queries this order number
// and uses the token to choose what to grant. A later purchase overwrites both before an earlier
// one is granted.
CalnoroApplication.userName= obj.getString("ordersn");
CalnoroApplication.userToken="yilibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						// Failures in the request or in JSON parsing end here and show message 3.
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			}});

// Same flow as the first button, but it requests a different order script from the other five,
// stores the token "xinlibao" and ends by sending message 6 on every path.
Button shusanup_dalibao04 = (Button) findViewById(R.id.shusanup_dalibaoxin);
        shusanup_dalibao04.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datatext=HttpUtil.httpGet("http://shop.example/ss05/wxapay01.php");//获取prepay_id
						if(datatext!=null && datatext.length>0){
							String text = new String(datatext);
							JSONObject obj = new JSONObject(text);
							if(!obj.has("retcode")){
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
CalnoroApplication.userName= obj.getString("ordersn");
CalnoroApplication.userToken="xinlibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
// Message 6 matches no branch in handleMessage, so it shows nothing.
messageHandler.sendEmptyMessage(6);
				}
			}).start();
			}});
// Same flow; stores the token "erlibao".
Button shusanup_dalibao02 = (Button) findViewById(R.id.shusanup_dalibao02);
        shusanup_dalibao02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datatext=HttpUtil.httpGet("http://shop.example/ss05/wxapay02.php");//获取prepay_id
						if(datatext!=null && datatext.length>0){
							String text = new String(datatext);
							JSONObject obj = new JSONObject(text);
							if(!obj.has("retcode")){
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
CalnoroApplication.userName= obj.getString("ordersn");
CalnoroApplication.userToken="erlibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			}});
// Same flow; stores the token "xiulibao".
Button shusanup_dalibao06 = (Button) findViewById(R.id.shusanup_dalibao06);
        shusanup_dalibao06.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datatext=HttpUtil.httpGet("http://shop.example/ss05/wxapay02.php");//获取prepay_id
						if(datatext!=null && datatext.length>0){
							String text = new String(datatext);
							JSONObject obj = new JSONObject(text);
							if(!obj.has("retcode")){
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
CalnoroApplication.userName= obj.getString("ordersn");
CalnoroApplication.userToken="xiulibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			}});
// Same flow; stores the token "jinlibao".
Button shusanup_dalibao03 = (Button) findViewById(R.id.shusanup_dalibao03);
        shusanup_dalibao03.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datatext=HttpUtil.httpGet("http://shop.example/ss05/wxapay02.php");//获取prepay_id
						if(datatext!=null && datatext.length>0){
							String text = new String(datatext);
							JSONObject obj = new JSONObject(text);
							if(!obj.has("retcode")){
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
CalnoroApplication.userName= obj.getString("ordersn");
CalnoroApplication.userToken="jinlibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
				}
			}).start();
			}});
		// Buys the reset: the token "chonglibao" makes onResume reset the game instead of adding
		// loot.
		rebornButton = (Button) findViewById(R.id.shusanup_chongsheng);
		rebornButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (canRequestPay() == false) {
    				Toast toast = Toast.makeText(calnoro01.this, "请稍后5秒再试！", Toast.LENGTH_LONG);					
    				toast.show();
    				return;
    			}
		new Thread(new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					try {
						//向wxapay.php发一个get方式的链接请求，得到服务器返回的json对象
						byte [] datatext=HttpUtil.httpGet("http://shop.example/ss05/wxapay02.php");//获取prepay_id
						if(datatext!=null && datatext.length>0){
							String text = new String(datatext);
							JSONObject obj = new JSONObject(text);
							if(!obj.has("retcode")){
								JSONObject orderArr = new JSONObject(obj.getString("order_arr")); //获取orderArr
								PayReq req = new PayReq();
								req.appId = orderArr.getString("appid");
								req.partnerId = orderArr.getString("partnerid");
								req.prepayId = orderArr.getString("prepayid");
								req.nonceStr = orderArr.getString("noncestr");
								req.timeStamp = orderArr.getString("timestamp");
								req.packageValue = orderArr.getString("package");
								req.sign = orderArr.getString("sign");
								req.extData = "app data";
CalnoroApplication.userName = obj.getString("ordersn");
CalnoroApplication.userToken="chonglibao";
messageHandler.sendEmptyMessage(2);
								wxApi.sendReq(req);
							}else{
								Log.d("PAY_GET", "返回错误"+obj.getString("retmsg"));
							}
						}else{
							messageHandler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常11："+e.getMessage());
						messageHandler.sendEmptyMessage(3);
					}
				}
			}).start();
        }
        });
    }
        
    /**
     * The instance initializer creates this while the activity is constructed on the main thread,
     * so the no-argument Handler binds to the main looper and handleMessage runs there.
     */
    Handler messageHandler;
	{
		Handler handler1 = new Handler();
		this.lastPayClickTime = 0;
		this.messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast toast;
				// Codes: 1 fetching order, 2 payment launched, 3 server error, 4 reset granted, 5
				// pack granted; any other code shows no toast.
				if (msg.what == 1) {
                    toast = Toast.makeText(calnoro01.this,"获取订单中...", Toast.LENGTH_SHORT);
	           toast.show();
               } else if (msg.what == 2) {
                    toast = Toast.makeText(calnoro01.this,"正常调起支付", Toast.LENGTH_SHORT);
	           toast.show();
               } else if (msg.what == 3) {
                    toast = Toast.makeText(calnoro01.this,"服务器错误", Toast.LENGTH_SHORT);
	           toast.show();
               } else if (msg.what == 4) {
                    toast = Toast.makeText(calnoro01.this, "重生成功，请手动存档后重启游戏！", Toast.LENGTH_LONG);
	           toast.show();
               } else if (msg.what == 5) {
                    toast = Toast.makeText(calnoro01.this,"礼包购买成功", Toast.LENGTH_SHORT);
	           toast.show();
               }
			super.handleMessage(msg);
			
		}};
		new Runnable() {
			public void run() {
				if (descriptionText != null) {
					descriptionText.setText(descriptionString);
				}
				if (titleText != null) {
					titleText.setText(titleString);
				}
				           //窗口提示
        if (dialogState.equals("yesok")) {
		             dialogState = "yesno";

		            AlertDialog.Builder builder;
			
		builder = new AlertDialog.Builder(calnoro01.this);
			

		builder.setMessage(dialogMessage);

		builder.setTitle("提示");
		
		builder.setNegativeButton(R.string.dialog_close, null);
		
		builder.create().show();
    }
			
			}
		};
	}
    String dialogMessage = "无";

    /** The status queries (one per order) whose pack was granted. */
    private static final java.util.Set<String> grantedOrders = new java.util.HashSet<String>();

    /** True the first time for an order: its pack may be granted, once. */
    private static synchronized boolean claimOrder(String statusQuery) {
        // Set.add returns false when the key is already present, so the test and the insert are
        // one step. The method is synchronized because several resume threads may run at once. The
        // set is static and held only in memory, so it spans activity instances but not a process
        // restart.
        return grantedOrders.add(statusQuery);
    }
	@Override
	public void onStart() {
		super.onStart();
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();                
// Runs only while CalnoroApplication.isDebug is true and an order number longer than two
// characters is pending.
if (CalnoroApplication.isDebug && CalnoroApplication.userName.length()>2) {
		new Thread(new Runnable() {
				@Override
				public void run() {

			// The query URL embeds the order number, so it also serves as the order's key for
			// claimOrder.
			String url = "http://shop.example/ss05/chaxun.php?out_trade_no="+CalnoroApplication.userName;

			try{
			           byte [] data=HttpUtil.httpGet(url);
				if(data!=null && data.length>0){
                                         String text = new String(data);
				JSONObject obj = new JSONObject(text);
				// Both return_code and trade_state must contain "SUCCESS". Otherwise nothing
				// changes, and the next resume asks again.
				if(obj.getString("return_code").contains("SUCCESS")){
				if(obj.getString("trade_state").contains("SUCCESS")){
				// Two resumes in a row may both find the order paid: only the first grants it.
				if (!claimOrder(url)) {
					return;
				}
				// Tokens are tested with contains, in this order. Each pack branch fills a new
				// chest from one drop list, adds it to the bag, saves slot 0, shows message 5 and
				// clears isDebug, so later resumes skip the query.
				if (CalnoroApplication.userToken.contains("xinlibao") ){			
				                ChestTile chest = new ChestTile();
				               gameState.dropLists.find("dkduobao01").createLoot(chest,gameState.renderState.stats);
					       gameState.renderState.stats.bag.addItems(chest);
					     saveToSlot(0);
messageHandler.sendEmptyMessage(5);
                                      CalnoroApplication.isDebug = false;
				}else if (CalnoroApplication.userToken.contains("jinlibao") ){			
				                ChestTile chest = new ChestTile();
				               gameState.dropLists.find("choudali803").createLoot(chest,gameState.renderState.stats);
					       gameState.renderState.stats.bag.addItems(chest);
					     saveToSlot(0);
messageHandler.sendEmptyMessage(5);
                                      CalnoroApplication.isDebug = false;
				}else if (CalnoroApplication.userToken.contains("yilibao") ){			
				                ChestTile chest = new ChestTile();
				               gameState.dropLists.find("choudali8").createLoot(chest,gameState.renderState.stats);
					       gameState.renderState.stats.bag.addItems(chest);
					     saveToSlot(0);
messageHandler.sendEmptyMessage(5);
                                      CalnoroApplication.isDebug = false;
				}else if (CalnoroApplication.userToken.contains("erlibao") ){			
				                ChestTile chest = new ChestTile();
				               gameState.dropLists.find("choudali802").createLoot(chest,gameState.renderState.stats);
					       gameState.renderState.stats.bag.addItems(chest);
					     saveToSlot(0);
messageHandler.sendEmptyMessage(5);
                                      CalnoroApplication.isDebug = false;
				}else if (CalnoroApplication.userToken.contains("xiulibao") ){			
				                ChestTile chest = new ChestTile();
				               gameState.dropLists.find("dkfoodshen01").createLoot(chest,gameState.renderState.stats);
					       gameState.renderState.stats.bag.addItems(chest);
					     saveToSlot(0);
messageHandler.sendEmptyMessage(5);
                                      CalnoroApplication.isDebug = false;
				}else if (CalnoroApplication.userToken.contains("chonglibao") ){			
				      // The reset path calls resetGame, then finishPlayerTurn and store.commit,
				      // then saves slot 0; message 4 asks the player to save and restart.
				      gameState.renderState.stats.resetGame(gameState);
				     dataManager.combatStatManager.finishPlayerTurn(gameState.renderState.stats);
				    dataManager.store.commit();
				      saveToSlot(0);
messageHandler.sendEmptyMessage(4);
                                       CalnoroApplication.isDebug = false;
				}else{
					// An unknown token returns without clearing userName and userToken. claimOrder
					// already holds this order, so later resumes stop at that check.
					return;
				}
				// Cleared only after a grant, so the length check in onResume fails until a new
				// purchase sets userName.
				CalnoroApplication.userName="";
			       CalnoroApplication.userToken="";
				}
				}
				}

				}catch(Exception ex){
				
				}
				}
				}).start();
				}
     }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On gaining focus, stores the current time through CalnoroApplication.setDurationMillis
        // and sets doshowad again.
        if (hasFocus) {
long durationMillis = System.currentTimeMillis();
    	                             CalnoroApplication.setDurationMillis(durationMillis);
    	                             CalnoroApplication.getInstance().doshowad = true;
        }
    }

	/**
	 * Each button has its own listener, so this interface method is left empty.
	 */
	@Override
	public void onClick(View v) {
		
	}

	}
