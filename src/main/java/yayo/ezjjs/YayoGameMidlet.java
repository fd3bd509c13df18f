/*
 * Runs a native game library inside an Android activity. onCreate sets the static fields that
 * every helper here relies on (ygm, dm, gview, yayosound), then routes touch and key input to
 * native calls. The static methods ending in _java handle sound, the repaint timer, screen
 * flushes, asset and private-file I/O, payment and exit. A 100 ms timer invalidates the view;
 * onDraw stores its Canvas, and paint() turns the native 400x240 pixel buffer into a bitmap scaled
 * to the display. Large assets are stored as numbered chunks of 1,000,000 bytes and read through
 * ids that yayoOpen_java hands out.
 */
package yayo.ezjjs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unionpay.upomp.tbow.activity.UPOMP;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YayoGameMidlet extends Activity {
	private static String out="示例公司";
	public static YayoSound yayosound;
	public static YayoGameMidlet ygm;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Next free slot in AllFileName; it starts at 1 in onCreate, so id 0 is left free for
	 * yayoOpen_java's failure return.
	 */
	public static int AllFilelen;
	public static String[] AllFileName;
	static{
		// Runs when the class loads, so the native methods declared below are bound before
		// onCreate can call any of them.
		System.loadLibrary("GameMidlet");
	}

	public int payresult;
	public native void yayoKeyPress(int keyCode);
	public native void yayoKeyRelease(int keyCode);
	public native void yayoPaint();
	public native void yayoCallback(int payresult);
	public native void yayoInitMidlet();
	public native int [] getScreenBuffer();
	public native void yayoMouseDown(int x, int y);
	public native void yayoMouseUp(int x, int y);
	public native void yayoMouseMove(int x, int y);
	public native void yayoResume();
	public native void yayoExitGame();
	public static Resources r;
	public static int x;
	public static GraphicsView gview = null;
	private static ProgressDialog mProgressDialog;
	public static Canvas canvas=null;
	private static DisplayMetrics dm;
	/**
	 * Logical resolution shared with the native side: getScreenBuffer must return 400*240 ints,
	 * and touch coordinates are scaled into this range.
	 */
	public static final int screenW_android=400;	//按照内部需要确定的值
	public static final int screenH_android=240;
	public static Paint Cpaint=new Paint();
	public static TimerTask mTimerTask;
	public static Timer mTimer;
	/**
	 * Pixels at the bottom of the display kept out of the game area; both touch scaling and
	 * paint() subtract it from the display height.
	 */
	public static int AdverHeight=0;
	static int lastFileId;
	public static void playSounds_java(int sound, int uLoop){
		yayosound.play(sound, uLoop);
	}
	public static void stopSounds_java(int sound){
		yayosound.stop(sound);
	}
	/**
	 * The sound argument is ignored; all sound is released through yayosound.release().
	 */
	public static void releaseSounds_java(int sound){
		yayosound.release();
	}
	public static void startTimer_java(int temp){
		// Guard against a second Timer thread, which would double the repaint rate.
		if (mTimerTask == null && mTimer == null){
			mTimerTask = new TimerTask() {
			  @Override 
			  public void run() {
			      gview.postInvalidate();
			  }
			};
			mTimer = new Timer();
			// The first run is immediate, then one every 100 ms; postInvalidate is used because
			// TimerTask runs off the UI thread.
			mTimer.schedule(mTimerTask, 0, 100);
		}
	}
	public static void stopTimer_java(int temp) {
		if (mTimerTask !=null){
			mTimerTask.cancel();
		}
		if (mTimer != null){
			mTimer.cancel();
		}
		// Nulling both fields lets startTimer_java build fresh objects, because a cancelled
		// java.util.Timer cannot schedule again.
		mTimerTask=null;
		mTimer=null;
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the static helpers, paint() and the dialog code all reach the activity
        // through ygm.
        ygm = this;
        YayoNetwork.initPay();
        YayoPay.UserId=YayoNetwork.getUserId();
        if(YayoPay.UserId==null){
        	YayoPay.UserId="888888888";
        }
        YayoNetwork.Paying(YayoPay.UserId, "8888", "8888");
        // Display size is read once here; touch scaling and paint() keep using these pixel values
        // afterwards.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AllFileName = new String [10];
        AllFilelen = 1;
        yayoInitMidlet();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);//R.layout.main是在res->layout下面定义的一个xml文件

        gview = new GraphicsView(this);
        LinearLayout ll =(LinearLayout) findViewById(R.id.yayoGame);//声明一个名字为ll的线性布局
        ll.addView(gview);//把前面定义的一个实现GraphicsView类的对象作为一个需要添加的View添加到ll线性布局中
        
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("请稍候.....");
        YayoPay.initPay();
        
        touchListener =new View.OnTouchListener()
        {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int mx=0;
				int my=0;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// Example: on an 800x480 display with AdverHeight 0, a touch at (200,120)
					// becomes 200*400/800=100 and 120*240/480=60.
					mx = (int)event.getX()*screenW_android / dm.widthPixels;
					my = (int)event.getY()*screenH_android / (dm.heightPixels-AdverHeight);
					yayoMouseDown(mx,my);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					mx = (int)event.getX()*screenW_android / dm.widthPixels;
					my = (int)event.getY()*screenH_android / (dm.heightPixels-AdverHeight);
					yayoMouseUp(mx,my);
				}
				else if(event.getAction()==MotionEvent.ACTION_MOVE){
					mx = (int)event.getX()*screenW_android / dm.widthPixels;
					my = (int)event.getY()*screenH_android / (dm.heightPixels-AdverHeight);
					yayoMouseMove(mx,my);
				}
				// Returning true on ACTION_DOWN is what keeps the later MOVE and UP events of the
				// gesture arriving here.
				return true;
			}};
		gview.setOnTouchListener(touchListener);
		yayosound =new YayoSound(this);
    }
    View.OnTouchListener touchListener ;
    @Override 
    public void onPause() {
        // Sound and the repaint timer stop while hidden; onResume restarts both.
        yayosound.stopThisSound();
        stopTimer_java(0);
        super.onPause();
    }
    @Override 
    public void onResume() {
        super.onResume();
        // Checks for a payment result after returning from the payment screen: the native side
        // gets 1 only if the text holds both the success phrase and "0000", otherwise 0. Without a
        // "UpPay.Rsp" response it gets no callback.
        String resultText = UPOMP.getPayResult();  
		if (resultText != null && resultText.contains("UpPay.Rsp"))
		{
			int i = 0;
			if (resultText.contains("支付成功") && resultText.contains("0000")){
				i = 1;
			}
			yayoCallback(i);
		}
		yayosound.startThisSound();
		startTimer_java(0);
		Toast toast = Toast.makeText(YayoGameMidlet.this, "游戏启动"
                , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, dm.widthPixels/2, 0);//TOAST悬浮位置
        toast.show();
    }
	public static void showProgressDialog()
	{
		// Created lazily from ygm, so this works even if onCreate's dialog was never built.
		if(null == mProgressDialog 	)
		{
			mProgressDialog = new ProgressDialog(ygm);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	public void dismissProgressDialog()
	{
		if(null != mProgressDialog && true == mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	public ProgressDialog getProgressDialog() 
	{
		return mProgressDialog;
	}

	
	static void yayoPay_java(String YayoGameId, String YayoPropId, String YayoPrice)
	{
		// Sound is stopped before the payment flow; "0025" is always passed as the fourth
		// argument.
		yayosound.stopThisSound();
		YayoPay.Paying(YayoGameId, YayoPropId, YayoPrice,"0025");
	}

	/**
	 * Maps Android key codes to the native numbering: digits 0-9, star 10, pound 11, directions
	 * 12-15, soft keys 17/18, centre 20. Any other key gives 888.
	 */
	static int getKeycode(int keyCode)
	{
		switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_SOFT_LEFT:
    		return 17;
    	case KeyEvent.KEYCODE_SOFT_RIGHT:
    		return 18;
    	case KeyEvent.KEYCODE_0:
    		return 0;
    	case KeyEvent.KEYCODE_1:
    		return 1;
    	case KeyEvent.KEYCODE_2:
    		return 2;
    	case KeyEvent.KEYCODE_3:
    		return 3;
    	case KeyEvent.KEYCODE_4:
    		return 4;
    	case KeyEvent.KEYCODE_5:
    		return 5;
    	case KeyEvent.KEYCODE_6:
    		return 6;
    	case KeyEvent.KEYCODE_7:
    		return 7;
    	case KeyEvent.KEYCODE_8:
    		return 8;
    	case KeyEvent.KEYCODE_9:
    		return 9;
    	case KeyEvent.KEYCODE_STAR:
    		return 10;
    	case KeyEvent.KEYCODE_POUND:
    		return 11;
    	case KeyEvent.KEYCODE_DPAD_UP:
    		return 12;
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    		return 13;
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    		return 14;
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    		return 15;
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    		return 20;
    	}
		return 888;
	}

	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// DPAD_CENTER and the first press of BACK are consumed without reaching native code. The
		// first press of a volume key changes volume. Everything else, repeats of BACK and volume
		// included, goes to yayoKeyPress and then to the framework.
		boolean handled=true;
		if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			handled=true;
		}
      else if(keyCode==KeyEvent.KEYCODE_BACK && msg.getRepeatCount()==0){
    	  //返回键首次按下时不处理
	  }
       else if(keyCode==KeyEvent.KEYCODE_VOLUME_UP && msg.getRepeatCount()==0){
    	   yayosound.addVolume();
       }
       else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN && msg.getRepeatCount()==0){
    	   yayosound.decVolume();
       }
       else{
			yayoKeyPress(getKeycode(keyCode));
			handled=super.onKeyDown(keyCode, msg);
       }
          return handled;



	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// The centre key is not released to native code either, which matches onKeyDown never
		// pressing it.
		if(keyCode!=KeyEvent.KEYCODE_DPAD_CENTER)
			yayoKeyRelease(getKeycode(keyCode));
		return true;
    }
    /**
     * Returning true consumes long presses, so the framework's default handling is skipped.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {	 
    	
            return true;	 
    }	 
          
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {	 
           
            return true;	 
    }	 

 	public static class GraphicsView extends View {

		public GraphicsView(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// drawRegion draws into this static field, so it must be set before paint(); the
			// Canvas is only valid during this onDraw.
			ygm.canvas=canvas;
			YayoGameMidlet.paint();
		}
        /**
         * Presses are also forwarded here, before any input method sees the key, while
         * onKeyShortcut forwards releases.
         */
        public boolean onKeyPreIme (int keyCode, KeyEvent event) {
        	ygm.yayoKeyPress(getKeycode(keyCode));
        	return true;
        }
		public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        	ygm.yayoKeyRelease(getKeycode(keyCode));
        	return true;
        }
	}

	/**
	 * Set to 1 by yayoFlushScreen_java; the next paint() then shows the buffer without calling
	 * yayoPaint and clears the flag, so the skip happens once.
	 */
	private static int isPaint = 0;
	public static synchronized void paint(){
		if(isPaint==0)
			ygm.yayoPaint();
		else
			isPaint=0;
		Bitmap bmp = Bitmap.createBitmap(ygm.getScreenBuffer(), screenW_android, screenH_android,Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		// Example: an 800x480 display with AdverHeight 0 gives scale factors 2.0 and 2.0,
		// stretching the 400x240 frame to fill the screen.
		matrix.postScale((float)dm.widthPixels/screenW_android, (float)(dm.heightPixels-AdverHeight)/screenH_android);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp,0,0,screenW_android,screenH_android,matrix,true);
        // Drawn at the origin with no transform and anchor 0 (TOP|LEFT).
        drawRegion(resizeBmp, 0, 0, dm.widthPixels, dm.heightPixels-AdverHeight, 0, 0, 0, 0);
	}
	/**
	 * The switch in drawRegion handles values 0-4 and 6; 5 and 7 match no case and draw
	 * untransformed.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT90 = 1;
	public static final int TRANS_ROT180 = 2;
	public static final int TRANS_ROT270 = 3;
	public static final int TRANS_HORIZONTAL = 4;
	public static final int TRANS_MIRROR_ROT90 = 5;
	public static final int TRANS_VERTICAL = 6;
	public static final int TRANS_MIRROR_ROT270 = 7;
	/**
	 * LEFT and TOP are both 0, so an anchor of 0 means the top-left corner sits at the destination
	 * point.
	 */
	public static final int LEFT = 0x00;
	public static final int TOP = 0x00;
	public static final int RIGHT = 0x01;
	public static final int VCENTER = 0x02;
	public static final int HCENTER = 0x04;
	public static final int BOTTOM = 0x08;
	public static void drawRegion(Bitmap image_src,int x_src, int y_src, int width,int height, int transform,	int x_dest, int y_dest, int anchor) {			
		//anchor的默认值为TOP | LEFT，在绘制的过程中传入一点的坐标，表示帖图以这一点为左上角，右下角的方向进行绘制
		if ((anchor & VCENTER) != 0) 
		{
			// Example: height 100 with VCENTER and y_dest 100 gives 50; with HCENTER, width 100
			// and x_dest 200 gives 150.
			y_dest -= (height / 2);
		}
		else if ((anchor & BOTTOM) != 0) 
		{
			y_dest -= height;
		}
		if ((anchor & RIGHT) != 0) 
		{
			x_dest -= width;
		}
		else if ((anchor & HCENTER) != 0) 
		{
			x_dest -= width/2;
		}
	    // REPLACE discards any earlier clip, so only the destination rectangle can be painted.
	    canvas.clipRect(x_dest,y_dest,x_dest+width,y_dest+height, Region.Op.REPLACE);
	        
	    Matrix mMatrix = new Matrix();
	    Matrix temp = new Matrix();
        // Horizontal mirror matrix that maps x to -x.
        temp.setValues(new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 });
	    switch(transform)
	    {
	    case TRANS_ROT90:
	      mMatrix.setRotate(90,width/2,height/2);
	     break;
	    case TRANS_ROT180:
	      mMatrix.setRotate(180,width/2,height/2);
	     break;
	    case TRANS_ROT270:
	      mMatrix.setRotate(270,width/2,height/2);
	     break;
	    case TRANS_HORIZONTAL:
	    	// The mirror puts the image in [-width,0]; adding width moves it back to its
	    	// destination.
	    	mMatrix.postConcat(temp);
	    	x_dest+=width;
	     break;
	    case TRANS_VERTICAL:
	    	// Mirror first, then rotate 180 about the centre: (x,y) becomes (-x,y), then (width+x,
	    	// height-y). Subtracting width cancels the shift, leaving a vertical flip.
	    	mMatrix.setRotate(180,width/2,height/2);
	    	mMatrix.preConcat(temp);
	    	x_dest-=width;
	     break;
	    case TRANS_NONE:
	      break;
	    }
	    // Translation is applied last, so rotation and mirroring act in the image's own
	    // coordinates.
	    mMatrix.postTranslate(x_dest, y_dest);
	    canvas.drawBitmap(image_src, mMatrix, null);
	    canvas.clipRect(0,0,240,320, Region.Op.REPLACE);
	}



	
	
	public static void yayoFlushScreen_java(int temp){
		// Tells paint() that the native buffer already holds a finished frame.
		isPaint=1;
		gview.postInvalidate();
	}

	
	public static byte[] yayoReadRES_java(String fileName){
		try {
			InputStream in = ygm.getResources().getAssets().open(fileName);
			// The whole asset is read in one go, with available() taken as its length; any
			// exception returns null.
			int length = in.available();
			byte[]  buffer = new byte[length];
			new DataInputStream(in).readFully(buffer);
			in.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int yayoOpen_java(String fileName){
		try {
			// Returns 1 for the first file, then 2, 3 and so on; if the store throws, for example
			// once all ten slots are used, the result is 0.
			AllFileName[AllFilelen++]=fileName;
			lastFileId=AllFilelen-1;
			return lastFileId;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Example: pos 1,999,500 with len 1000 reads 500 bytes from offset 999,500 of "1name", then
	 * 500 from offset 0 of "2name". A zero len or any failure returns null.
	 */
	public static byte[] yayoReadData_java(int fileID, int pos, int len){
		byte[] buffer = null;
		if(len!=0)
		{
			buffer = new byte[len];
			int chunk=pos/1000000;
			int at=0;
			try {
				while(at<len){
					String name=Integer.toString(chunk)+AllFileName[fileID];
					DataInputStream in = new DataInputStream(ygm.getResources().getAssets().open(name));
					int skip=(pos+at)%1000000;
					// A short skip means the chunk ends before the offset, so the read fails
					// through EOFException.
					if(in.skipBytes(skip)<skip){
						throw new EOFException(name);
					}
					byte [] tempbuffer= new byte[Math.min(len-at, 1000000-skip)];
					in.readFully(tempbuffer);
					for(int i=at;i<tempbuffer.length+at;i++){
						buffer[i]=tempbuffer[i-at];
					}
					chunk++;
					at+=tempbuffer.length;
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				buffer = null;
			}
		}
		return buffer;
	}
	

	
	/**
	 * Sums the chunk sizes for "0name", "1name" and so on; the loop ends only when opening the
	 * next chunk throws, so that stack trace appears on every call.
	 */
	public static int yayoGetDataLen_java(int fileID){
		int len=0;
		try {
			int i = 0;
			while(true){
				String name=Integer.toString(i)+AllFileName[fileID];
				InputStream in = ygm.getResources().getAssets().open(name);
				len+=in.available();
				i++;		
				in.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}
	
	
	
	
	/**
	 * Nothing to do here, because yayoReadData_java closes each chunk stream itself.
	 */
	public static void yayoCloseData_java(int handle){
	}


	public static void debugInfo_java(String info){
	}
	
	public static byte[] yayoReadFILE_java(String fileName){
		try {
			// Reads from the app's private storage; a missing file returns null.
			FileInputStream in = ygm.openFileInput(fileName);
			int length = in.available();
			byte[]  buffer = new byte[length];
			in.read(buffer);
			in.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static void yayoWriteFILE_java(byte[] data, String fileName){
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			FileOutputStream out = ygm.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void yayoExitGame_java(int temp){
		// Order: release sound, let the native side clean up, finish the activity, then end the
		// process.
		releaseSounds_java(0);
		ygm.yayoExitGame();
		ygm.finish();
		System.exit(0);
	}
    public static byte[] getSign(Context context) {
        // Scans every installed package for this app's package name and returns its first
        // signature's bytes, or null if none matches.
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo info = iter.next();
            if (info.packageName.equals("yayo.ezjjs")) {
                return info.signatures[0].toByteArray();
            }
        }
        return null;
    }
    public static String getPublicKey(byte[] signData)
    {
    	String modulus=null;
        try
        {
            // Parses the signature as an X.509 certificate and returns its RSA modulus in hex; a
            // CertificateException leaves the result null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf
                    .generateCertificate(new java.io.ByteArrayInputStream(signData));
            modulus=((java.security.interfaces.RSAPublicKey) cert.getPublicKey()).getModulus().toString(16);
        }
        catch (CertificateException e)
        {
            e.printStackTrace();
        }
        return modulus;
    }

}
