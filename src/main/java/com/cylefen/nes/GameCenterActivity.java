/*
 * Builds the game center screen from three parts: a top bar with the user's points, a grid of
 * recommended games loaded from the network API or its cache, and a row of the user's game slots
 * read from the slot, game and user database helpers. Confirming a tap on a recommended game
 * downloads and unzips it in an AsyncTask, then places it in the lowest-ID empty slot view.
 * Long-pressing a filled slot clears it, and the lock tile spends points to add a new empty slot.
 * Empty slot views are shared through emptySlotStack: createSlotView and the unlock and remove
 * listeners push onto it, and getEmptySlotView pops from it. Point changes are written to the
 * database first, then shown by sending a signal-0 message to ActivityHandler, which rereads the
 * points on the UI thread.
 */
package com.cylefen.nes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylefen.nes.db.GameDBHelper;
import com.cylefen.nes.db.SlotDBHelper;
import com.cylefen.nes.db.UserDBHelper;
import com.cylefen.nes.entry.Game;
import com.cylefen.nes.entry.Slot;
import com.cylefen.nes.entry.User;
import com.cylefen.nes.exception.GameConflictException;
import com.cylefen.nes.exception.NoEmptySlotException;
import com.cylefen.nes.exception.NoNetServiceException;
import com.cylefen.nes.json.GameDetailData;
import com.cylefen.nes.json.RecommendData;
import com.cylefen.nes.json.RecommendDataElement;
import com.cylefen.nes.utils.Api;
import com.cylefen.nes.utils.ApplicationConstant;
import com.cylefen.nes.utils.AsyncUploadImage;
import com.cylefen.nes.utils.ButtonStyleUtil;
import com.cylefen.nes.utils.CacheThread;
import com.cylefen.nes.utils.CacheUtil;
import com.cylefen.nes.utils.DownloadUtil;
import com.cylefen.nes.utils.EventConstant;
import com.cylefen.nes.utils.ZipUtil;
import com.cylefen.nes.widget.GameView;
import com.cylefen.nes.widget.SlotView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GameCenterActivity extends Activity {
    /**
     * Log tag, used when unzipping a downloaded game fails.
     */
    public static final String TAG = GameCenterActivity.class.getSimpleName();
    
    /**
     * The recommended grid holds at most GAME_ROWS × GAME_COLUMNS = 2 × 5 = 10 games; any further
     * entries from the API are not shown.
     */
    private final int GAME_ROWS = 2;
    private final int GAME_COLUMNS = 5;
    
    private GameDBHelper gameDBHelper;
    private UserDBHelper userDBHelper;
    private TextView pointsTextView;
    private SlotDBHelper slotDBHelper;
    private TableRow mySlotRow;
    /**
     * Views of slots that hold no game. A download picks its database slot through
     * slotDBHelper.getEmptySlot but its view from this list, so each change to one must be matched
     * in the other.
     */
    private LinkedList<SlotView> emptySlotStack = new LinkedList<SlotView>();
    private LayoutInflater inflate;
    /**
     * Created in onCreate on the main thread, so its messages are handled on the UI thread.
     */
    private ActivityHandler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除窗口标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //全屏
        setContentView(R.layout.game_center);
        inflate = LayoutInflater.from(this);
        gameDBHelper = new GameDBHelper(this);
        slotDBHelper = new SlotDBHelper(this);
        userDBHelper = new UserDBHelper(this);
        
        // The VM policy's penaltyDeath ends the process on a leaked SQLite object, which is why
        // onDestroy closes all three helpers.
        strictMode();
        
        // createSlotView fills emptySlotStack before any listener can read it. The top bar shows
        // the points as they were before the login reward; the reward path refreshes them later.
        createTopBarView();
        createRecommendView();
        createSlotView();
        popLoginRewardDialog();
        
        // Created after popLoginRewardDialog, but that dialog's points refresh runs only in the
        // timer's onFinish on the main thread, after onCreate has returned.
        handler = new ActivityHandler();     
        
        // The check runs asynchronously; its result arrives at the listener registered in
        // checkVersion.
        checkVersion();
    }
    
    /**
     * 注意ANR!
     * 用StrictMode能更早的打印出可能的卡顿
     */
    private void strictMode() {
    	// Disk and network access on this thread is only logged. Database reads here and in the
    	// listeners run on the main thread, so they show up as log lines.
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
    	.detectDiskReads()  
    	.detectDiskWrites()  
    	.detectNetwork()  
    	.penaltyLog()  
    	.build());    
    	// Any leaked SQLite object is logged and then kills the process.
    	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
    	.detectLeakedSqlLiteObjects()   
    	.penaltyLog()  
    	.penaltyDeath()  
    	.build());  
    }

    /**
     * 创建顶部状态栏
     */
    private void createTopBarView() {
    	// The result is dereferenced directly, so a user row must exist here.
    	User user = userDBHelper.queryUser();
        pointsTextView = (TextView)findViewById(R.id.points_text);
        pointsTextView.setText(String.valueOf(user.getPoints()));
    }
    
    /**
     * 创建中间游戏推荐列表
     */
    private void createRecommendView() {
    	TableLayout tl = (TableLayout)findViewById(R.id.center_game_table);  
        RecommendData recommendData = null;
        
        try {
			// Throws only when the online fetch fails and no cache exists. The Toast then shows,
			// and recommendData stays null.
			recommendData = getRecommendData();
		} catch (NoNetServiceException e) {
			Toast.makeText(GameCenterActivity.this, R.string.no_net_service, Toast.LENGTH_LONG).show();
		}
        
        // Null also covers being offline with an empty cache, because getRecommendData returns the
        // cached value without throwing in that case.
        if(recommendData == null) {
        	tl.setBackgroundResource(R.drawable.main_bg_no_service);
        	Toast.makeText(GameCenterActivity.this, R.string.no_net_service, Toast.LENGTH_LONG).show();
        }else {
        	tl.setBackgroundResource(R.drawable.main_bg);
        	List<RecommendDataElement> data = recommendData.getData();
            
            // k runs across both rows, and the inner loop stops at data.size(). With 7 entries,
            // row 0 gets 5 and row 1 gets 2; with 12 entries, only the first 10 appear. Rows after
            // the data runs out are still added, empty.
            int k = 0;
    		for (int i = 0; i < GAME_ROWS; i++) { 
        		TableRow tr = new TableRow(this); 
        		tr.setGravity(Gravity.CENTER); 
        		for (int j = 0; j < GAME_COLUMNS && k < data.size(); j++,k++) {
        			String iconCachePath = data.get(k).getIcon();
        			String gameName = data.get(k).getGameName();
        			int gameID = data.get(k).getGameID();
        			
        			View mv = inflate.inflate(R.layout.center_slot_net, null);
        			GameView netGameView = (GameView)mv.findViewById(R.id.slot_net_game_image);
        			TextView gameNameView = (TextView)mv.findViewById(R.id.slot_net_game_name);
        			netGameView.setGameId(gameID);
        			netGameView.setGameName(gameName);
        			gameNameView.setText(gameName);
        			// Icons starting with "http" are fetched asynchronously by AsyncUploadImage;
        			// any other string is parsed as a local URI.
        			if(isRemoteImage(iconCachePath)) {
        				new AsyncUploadImage(netGameView).execute(iconCachePath);
        			}else {
        				netGameView.setImageURI(Uri.parse(iconCachePath));
        			}
        			// A touch listener is used rather than a click listener, so
        			// AddGameClickListener can switch the pressed style on down and up.
        			mv.findViewById(R.id.slot_net_game_image).setOnTouchListener(new AddGameClickListener());
        			
        			tr.addView(mv);  
        		}
        		tl.addView(tr);
        	}
        }
    }
    
    /**
     * 有网络则通过API获得最新的推荐数据，并启动一个线程进行缓存
     * 没有网络或服务器不可用则通过缓存来获取数据
     * @return
     * @throws NoNetServiceException
     */
    public RecommendData getRecommendData() throws NoNetServiceException {
    	// The cache is read first, so it is the result when offline or when the API call fails.
    	RecommendData localRecommendData = CacheUtil.getCacheData();
    	// When online, a successful API result replaces the cached value and a CacheThread
    	// refreshes the cache in the background. The exception reaches the caller only if there
    	// was no cached copy.
    	if(isOpenNetwork()){
    		try {
    			localRecommendData = Api.getRecommendData();
    			new Thread(new CacheThread()).start();
    		} catch (NoNetServiceException e) {
    			if(localRecommendData == null) throw e;
    		}
    	}
    	return localRecommendData;
    }
    
    private boolean isOpenNetwork() {  
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		// getActiveNetworkInfo is null when no network is active; that counts as offline.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }
    
    private void createSlotView() {
    	mySlotRow = (TableRow)findViewById(R.id.my_slot);         
        // One view is made per slot row, in the order queryAllSlots returns. A gameId of 0 marks
        // an empty slot.
        List<Slot> slotList = slotDBHelper.queryAllSlots();
        
        for (Slot slot:slotList) {
        	View mv = inflate.inflate(R.layout.center_slot_my, null);
        	SlotView slotView = (SlotView)mv.findViewById(R.id.slot_my_icon);
			if (slot.getGameId() != 0) {
				// Dereferenced directly, so the slot's game row must exist.
				Game game = gameDBHelper.queryGame(slot.getGameId());
				slotView.setGameId(game.getId());
				slotView.setSlotId(slot.getSlotId());
				slotView.setGameName(game.getName());
				slotView.setImageURI(Uri.parse(game.getSmallIcon()));

				slotView.setOnClickListener(new StartGameClickListener());
				slotView.setOnLongClickListener(new RemoveGameClickListener());
			} else {
				slotView.setSlotId(slot.getSlotId());
				//SlotView和一个栈关联
				emptySlotStack.push(slotView);
			}
			mySlotRow.addView(mv);  
		}
		
        // The lock tile is added last. The unlock listener inserts new slots at getChildCount() -
        // 1 so the tile stays last.
        View lockSlotViewLayout = inflate.inflate(R.layout.center_slot_lock, null);
		ImageView lockSlotView = (ImageView)lockSlotViewLayout.findViewById(R.id.slot_lock);
		lockSlotView.setOnClickListener(new UnLockSlotClickListener());
		mySlotRow.addView(lockSlotViewLayout); 
    }
    
    /**
     * <p>从emptySlotStack中获得空置的SlotView
     * 
     * @return SlotView
     */
    private SlotView getEmptySlotView() {
    	//使栈中的SlotView按SlotId排序
    	Collections.sort(emptySlotStack, new Comparator<SlotView>() {
			// Orders the views ascending by slot ID.
			public int compare(SlotView slotView, SlotView slotView2) {
				return slotView.getSlotId() - slotView2.getSlotId();
			}
    	});
    	// After the sort, the head is the lowest slot ID, and pop removes the head. For example,
    	// empty IDs 4, 2, 7 yield 2.
    	return emptySlotStack.pop();
    }
    
    /**
     * <p>登陆奖励机制
     * 
     * @return void
     */
    private void popLoginRewardDialog() {
    	//取上次登陆的天数与现在的day_of_year
    	User user = userDBHelper.queryUser();
    	// Stored as epoch milliseconds, like System.currentTimeMillis below.
    	long lastPlayDate = user.getLastPlayDate();
    	long nowDate = System.currentTimeMillis();
    	
    	Calendar cLastPlayDate = Calendar.getInstance();
    	cLastPlayDate.setTimeInMillis(lastPlayDate);
    	int lastPlayYear = cLastPlayDate.get(Calendar.YEAR);
    	// Comparing year, then day of year, in the device's calendar detects a new day. Last play
    	// in year Y on day 365 and now in year Y+1 on day 1: the later year wins, so the reward
    	// fires.
    	int lastPlayDay = cLastPlayDate.get(Calendar.DAY_OF_YEAR);
    	
    	Calendar cNowDate = Calendar.getInstance();
    	cNowDate.setTimeInMillis(nowDate);
    	int nowYear = cNowDate.get(Calendar.YEAR);
    	int nowDay = cNowDate.get(Calendar.DAY_OF_YEAR);
    	
    	// The new date is saved before the check, so a second launch on the same day finds equal
    	// days and gives no reward. The decision uses the values read above.
    	user.setLastPlayDate(nowDate);
    	userDBHelper.updateUser(user);//更新用户信息
    	//如果现在的日期大于上次登陆的日期，则触发登录奖励机制
    	if(nowYear > lastPlayYear || (nowYear == lastPlayYear && nowDay > lastPlayDay)) {
    		// The dialog is shown first, then its window gets the custom layout.
    		final AlertDialog dlg = new AlertDialog.Builder(GameCenterActivity.this).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            
            Window window = dlg.getWindow();
            window.setContentView(R.layout.login_reward_alert);
            TextView pointsView = (TextView)window.findViewById(R.id.login_reward_points_textview);
            pointsView.setText(String.valueOf(ApplicationConstant.LOGIN_REWARD_POINTS));
            
            // Points are credited to the database at once. The top bar updates only when the timer
            // finishes.
            addPoints(ApplicationConstant.LOGIN_REWARD_POINTS);
            
            // One 1500 ms interval. onTick does nothing; onFinish closes the dialog and posts a
            // points refresh.
            new CountDownTimer(1500, 1500){
                @Override
                public void onTick(long millisUntilFinished) {}
                
                @Override
                public void onFinish() {
                	dlg.cancel();
                	new Thread(new UpdatePointsThread()).start();
                }
            }.start();
    	}
    }
    
    /**
     * 系统后退按钮事件监听器
     * 显示一个AlertDialog提示用户是否退出游戏中心
     */
    @Override
    public void onBackPressed() {
    	// Same custom-window dialog pattern as the login reward.
    	final AlertDialog dlg = new AlertDialog.Builder(GameCenterActivity.this).create();
		dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_dialog);
        TextView alertText = (TextView)window.findViewById(R.id.alert_text);
		String alertStr = getResources().getString(R.string.exit_game_text);
		alertText.setText(alertStr);

        ImageButton cancel = (ImageButton)window.findViewById(R.id.alert_cancel);
		ImageButton confirm = (ImageButton)window.findViewById(R.id.alert_confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				
				// Confirm brings up the home screen, then kills this process.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Analytics session start, paired with onPause.
    	MobclickAgent.onResume(this);
    	// Refreshes points each time the activity comes to the front, so changes made while
    	// another screen was showing appear here.
    	new Thread(new UpdatePointsThread()).start();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    /**
     * 关闭数据库，避免StrictMode因数据库泄漏而终止进程
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closing the helpers keeps the VM policy's penaltyDeath from firing on leaked database
    	// objects.
    	gameDBHelper.close();
    	slotDBHelper.close();
    	userDBHelper.close();
    }
    
    /**
	 * <p>用户获得积分
	 * 
	 * @return void
	 */
    private void addPoints(int points) {
    	// Read-modify-write of the user row, with no bounds. The unlock listener compares the
    	// balance with the cost before any deduction.
    	User user = userDBHelper.queryUser();
        user.setPoints(user.getPoints() + points);
        userDBHelper.updateUser(user);
    }
    
    /**
     * <p>用户积分花费
     * 
     * @return void
     */
    private void costPoints(int costPoints) {
    	User user = userDBHelper.queryUser();
        user.setPoints(user.getPoints() - costPoints);
        userDBHelper.updateUser(user);
    }

    /**
	 * 判断URL是否为远程图片
	 * @param 图标的URL
	 * @return
	 */
	private boolean isRemoteImage(String imageUrl) {
		// A plain prefix test, so "https" URLs also count as remote.
		if (imageUrl.startsWith("http")) {
			return true;
		} else {
			return false;
		}
	}
    
	/**
	 * 游戏下载
	 * @param gameID 游戏唯一ID
	 * @return Game
	 * @throws NoEmptySlotException
	 * @throws GameConflictException
	 */
    public Game addGame(int gameID) throws NoEmptySlotException, GameConflictException, NoNetServiceException {
    	// Runs on the AsyncTask's background thread. Order: duplicate check, free-slot check,
    	// detail fetch, download, unzip, then the database writes.
    	Game game = gameDBHelper.queryGame(gameID);
    	if(game != null) throw new GameConflictException();
    	
		// The slot is changed only in memory until updateSlot at the end.
		Slot slot = slotDBHelper.getEmptySlot();
		if(slot == null) throw new NoEmptySlotException();
		
    	Game downloadGame = new Game();
    	
    	GameDetailData data = Api.getGameDetailData(gameID);
		downloadGame.setId(gameID);
		downloadGame.setName(data.getGameName());
		downloadGame.setInfo(data.getGameDesc());
		downloadGame.setVersion(data.getVersion());
    	
		String zipUrl = data.getZip();
		
		slot.setGameId(gameID);
    	// For game 42, the zip goes to SD_CACHE_PATH + "42.zip" and is unpacked under
    	// GAME_ROOT_PATH.
    	String localTempZipPath = ApplicationConstant.SD_CACHE_PATH + String.valueOf(gameID) + ".zip";
    	if(zipUrl == null) throw new NoNetServiceException();
    	//下载并解压成功后才保存游戏和栏位
    	DownloadUtil.downloadZipFile(zipUrl, localTempZipPath);
    	try {
			ZipUtil.unZipFiles(localTempZipPath, ApplicationConstant.GAME_ROOT_PATH);
		} catch (IOException e) {
			Log.e(TAG, "unzip rom package failed!", e);
			// An unzip failure is reported as NoNetServiceException, so the UI shows the
			// no-service toast; nothing has been written to the databases yet.
			throw new NoNetServiceException();
		}
		gameDBHelper.insertGame(downloadGame);
    	slotDBHelper.updateSlot(slot);
    	
	    return downloadGame;
    }
    
    /**
     * 删除栏位中的游戏并清空该栏位
     * @param slotId SLOT ID
     */
    public void popSlot(int slotId) {
        //游戏删除
        gameDBHelper.deleteGame(slotDBHelper.querySlot(slotId).getGameId());
        // The row is overwritten with gameId 0, the empty marker that createSlotView and
        // unlockSlot also use. The game row was deleted just above, using the slot's old game ID.
        Slot slot = new Slot();
        slot.setSlotId(slotId);
        slot.setGameId(0);
        slotDBHelper.updateSlot(slot);
    }
    
    /**
     * <p>解锁后返回新Slot的ID
     * 
     * @param costPoints
     * @return int
     */
    public int unlockSlot(int costPoints) {
    	// Points are deducted before the slot is inserted; the caller has already checked the
    	// balance.
    	costPoints(costPoints);
        
        Slot emptySlot = new Slot();
        emptySlot.setGameId(0);
        
    	// The ID returned by insertSlot is set on the new SlotView by the unlock listener.
    	return slotDBHelper.insertSlot(emptySlot);
    }
    
    /**
     * Receives the refresh messages from UpdatePointsThread. Only signal 0 has a case: it rereads
     * points from the database and shows them. Other values do nothing.
     */
    class ActivityHandler extends Handler {
        public ActivityHandler(){}
        
        public ActivityHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            Bundle bundle = msg.getData();
            // getInt yields 0 when the key is missing, which also triggers the refresh.
            int signal = bundle.getInt("SIGNAL");
            
            switch (signal) {
	            case 0: {
	            	pointsTextView.setText(String.valueOf(userDBHelper.queryUser().getPoints()));
	            	break;
	            }
			}
        }
    }
    
    /**
     * 主页推荐游戏点击监听器
     */
	class AddGameClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The listener is attached only to the GameView of each recommended tile.
			final GameView gameView = (GameView)view;
            // DOWN applies the pressed style. UP restores it and opens the confirm dialog. Other
            // actions change nothing.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	ButtonStyleUtil.useButonSelectStyle(gameView);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
            	ButtonStyleUtil.useButonNotSelectStyle(gameView);
            	
            	final AlertDialog dlg = new AlertDialog.Builder(GameCenterActivity.this).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                
                Window window = dlg.getWindow();
                window.setContentView(R.layout.alert_dialog);
                TextView alertText = (TextView)window.findViewById(R.id.alert_text);
                String gameStr = getResources().getString(R.string.add_game_text);
                String alertStr = String.format(gameStr, gameView.getGameName());
                alertText.setText(alertStr);
                
                ImageButton cancel = (ImageButton)window.findViewById(R.id.alert_cancel);
                ImageButton confirm = (ImageButton)window.findViewById(R.id.alert_confirm);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	dlg.cancel();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                    	//下载在后台依次进行，结果回到UI线程显示
                    	new AsyncTask<Void, Void, Object>() {
                    		@Override
                    		protected Object doInBackground(Void... params) {
                    			// Checked exceptions are returned as the result, not thrown, so
                    			// onPostExecute on the UI thread picks the message by the result's
                    			// type.
                    			try {
                    				return addGame(gameView.getGameId());
                    			} catch (NoNetServiceException | NoEmptySlotException | GameConflictException e) {
                    				return e;
                    			}
                    		}

                    		@Override
                    		protected void onPostExecute(Object result) {
                    			if (result instanceof Game) {
                    				Game game = (Game)result;
                    				// The UI counterpart of the slot addGame filled: the lowest-ID
                    				// empty view receives the game and its start and remove
                    				// listeners.
                    				SlotView slotView = getEmptySlotView();
                    				slotView.setGameId(game.getId());
                    				slotView.setGameName(game.getName());
                    				slotView.setImageURI(Uri.parse(game.getSmallIcon()));
                    				slotView.setOnClickListener(new StartGameClickListener());
                    				slotView.setOnLongClickListener(new RemoveGameClickListener());

                    				MobclickAgent.onEvent(v.getContext(), EventConstant.DOWNLOAD_GAME_EVENT);
                    			} else if (result instanceof NoNetServiceException) {
                    				Toast.makeText(v.getContext(), R.string.no_net_service, Toast.LENGTH_LONG).show();
                    			} else if (result instanceof NoEmptySlotException) {
                    				Toast.makeText(v.getContext(), R.string.no_empty_slot_text, Toast.LENGTH_LONG).show();
                    			} else if (result instanceof GameConflictException) {
                    				String alertGameConflict = getResources().getString(R.string.game_conflict_text);
                    				String alertGameConflictStr = String.format(alertGameConflict, gameView.getGameName());
                    				Toast.makeText(v.getContext(), alertGameConflictStr, Toast.LENGTH_LONG).show();
                    			}
                    		}
                    	}.execute();
                    	// The dialog closes at once; the task keeps running and reports through
                    	// onPostExecute.
                    	dlg.cancel();
                    }
                });
            }
			return false;
		}
	}
	
	/**
	 * 空白栏位解锁点击监听器<br/>
	 * 成功返回Slot并将Slot加入emptySlotStack
	 */
	class UnLockSlotClickListener implements View.OnClickListener {
		public void onClick(View view) {
			MobclickAgent.onEvent(view.getContext(), EventConstant.UNLOCK_SLOT_EVENT);
			
        	final AlertDialog dlg = new AlertDialog.Builder(GameCenterActivity.this).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            
            Window window = dlg.getWindow();
            window.setContentView(R.layout.alert_dialog);
            TextView alertText = (TextView)window.findViewById(R.id.alert_text);
			// The cost index is the current number of slots. With 3 slots the cost is
			// UNLOCK_SLOT_COST[3]; past the end of the array, the last entry is reused.
			int costIndex = slotDBHelper.queryAllSlots().size();
			final int cost;
			if(costIndex < ApplicationConstant.UNLOCK_SLOT_COST.length) {
				cost = ApplicationConstant.UNLOCK_SLOT_COST[costIndex];
			}else {
				cost = ApplicationConstant.UNLOCK_SLOT_COST[ApplicationConstant.UNLOCK_SLOT_COST.length - 1];
			}
			String costStr = getResources().getString(R.string.cost_points_text);
			String alertStr = String.format(costStr, String.valueOf(cost));
			alertText.setText(alertStr);
            
            ImageButton cancel = (ImageButton)window.findViewById(R.id.alert_cancel);
            ImageButton confirm = (ImageButton)window.findViewById(R.id.alert_confirm);
            confirm.setBackgroundResource(R.drawable.alert_button_unlock_selector);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	dlg.cancel();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// The balance is compared with the cost fixed when the dialog opened.
                	if(userDBHelper.queryUser().getPoints() < cost) {
                		Toast.makeText(v.getContext(), R.string.no_points_text, Toast.LENGTH_LONG).show();
                	}else {
                		View mv = LayoutInflater.from(v.getContext()).inflate(R.layout.center_slot_my, null);
                		int slotId = unlockSlot(cost);
                		SlotView slotView = (SlotView)mv.findViewById(R.id.slot_my_icon);
                		slotView.setSlotId(slotId);
                		
                		// Pushed onto the stack so the next download can fill this slot.
                		emptySlotStack.push(slotView);
                		
                		// getChildCount() - 1 puts the new slot just before the lock tile, which
                		// stays the last child.
                		mySlotRow.addView(mv, mySlotRow.getChildCount() - 1);
                		
                		new Thread(new UpdatePointsThread()).start();
                	}
                	dlg.cancel();
                }
            });
        }
    }
	
	/**
	 * 游戏栏位游戏启动点击监听器
	 */
	class StartGameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The game is passed to FlipperActivity by ID under the extra "GAME_ID".
			int gameId = ((SlotView)view).getGameId();
			Intent intent = new Intent(view.getContext(), FlipperActivity.class);
			intent.putExtra("GAME_ID", gameId);
			startActivity(intent);
		}
	}
	
	/**
     * 游戏栏位游戏删除点击监听器
     */
    class RemoveGameClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			final SlotView clickSlotView = (SlotView)view;
        	final AlertDialog dlg = new AlertDialog.Builder(GameCenterActivity.this).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            
            Window window = dlg.getWindow();
            window.setContentView(R.layout.alert_dialog);
            TextView alertText = (TextView)window.findViewById(R.id.alert_text);
            String gameStr = getResources().getString(R.string.delete_game_text);
            String alertStr = String.format(gameStr, clickSlotView.getGameName());
            alertText.setText(alertStr);
            
            ImageButton cancel = (ImageButton)window.findViewById(R.id.alert_cancel);
            ImageButton confirm = (ImageButton)window.findViewById(R.id.alert_confirm);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	dlg.cancel();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Resets the view to empty: game ID 0 and no image. A no-op click listener
                	// replaces the start listener so tapping does not launch anything, and the
                	// long-click removal is dropped.
                	clickSlotView.setGameId(0);
                	clickSlotView.setImageResource(0);
                	clickSlotView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
						}
            		});
                	clickSlotView.setOnLongClickListener(null);
                	// The view returns to the empty stack; popSlot then deletes the game row and
                	// marks the slot row empty.
                	emptySlotStack.push(clickSlotView);
                	popSlot(clickSlotView.getSlotId());
                	dlg.cancel();
                }
            });
			return false;
		}
    }
    
    /**
     * Only posts a message and does no database work itself, so the refresh's database read
     * happens on the UI thread in ActivityHandler.
     */
    class UpdatePointsThread implements Runnable {
    	
		@Override
		public void run() {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putInt("SIGNAL", 0);
        	msg.setData(bundle);
        	// Relies on handler being set, which onCreate does before any caller can run.
        	GameCenterActivity.this.handler.sendMessage(msg);
		}
    	
    }
    
    private void checkVersion() {
    	// With auto popup off, an available update reaches the listener below, which shows
    	// showUpdateDialog instead.
    	UmengUpdateAgent.setUpdateOnlyWifi(true);//只在wifi下提示
    	UmengUpdateAgent.setUpdateAutoPopup(false);//关闭弹出框，使用自定制弹出框
    	//检查版本，设置监听实现自定制提示框
    	UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) { 
				case 0: { // has update
					if (updateInfo != null) {
						// target_size is parsed as an integer, divided by 1,000,000 and formatted
						// to two decimals; for example, 2500000 gives "2.50".
						int size = Integer.parseInt(updateInfo.target_size);
						String mSize = String.format("%.2f", size / 1000000.0);
						showUpdateDialog(updateInfo.path,updateInfo.version, mSize);
					}
					break;
				}}
			}
		});
		UmengUpdateAgent.update(GameCenterActivity.this);
    }
    
    private void showUpdateDialog(final String downloadUrl,final String version,final String size) {
		AlertDialog.Builder updateAlertDialog = new AlertDialog.Builder(GameCenterActivity.this);
		updateAlertDialog.setTitle(R.string.update_title);
		// The update_content string is filled with the version and the formatted size.
		updateAlertDialog.setMessage(getString(R.string.update_content, version,size));
		updateAlertDialog
				.setNegativeButton(R.string.update_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						try {
							GameCenterActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(downloadUrl)));
						} catch (Exception ex) {
						}
					}
				}).setPositiveButton(R.string.update_no, null);
		// The listener can fire after the activity has started finishing; the dialog is skipped
		// then.
		if(!this.isFinishing()) {
			updateAlertDialog.show();
		}
	}
}
