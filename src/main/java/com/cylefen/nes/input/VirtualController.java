/*
 * Draws a transparent on-screen game controller (a stick at the bottom left, A, B, Start and
 * Select buttons) and turns touches into a key bit mask. A drawing thread, started in
 * surfaceCreated and stopped in surfaceDestroyed, redraws about every 50 ms from the stick
 * position and press flags that touch handling writes. Each frame also recomputes the stick center
 * and the button positions and hit boxes, so hit testing uses the geometry of the last frame
 * drawn. onTouchEvent sends each pointer to stick or button handling, ORs the results with any
 * lock bits, and setKeyStates stores the mask, may vibrate and notifies the listener.
 */
package com.cylefen.nes.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cylefen.nes.R;
import com.cylefen.nes.wrapper.Wrapper;

public class VirtualController extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private final String TAG = "VirtualController";

    // ==============================
    // stick control parameters
    // ==============================
    private int RockerCircleX, RockerCircleY = 0;// 定义摇杆背景圆心x,y
    /**
     * Touches at or beyond this distance from the stick center clamp the knob to the rim of this
     * circle.
     */
    private int RockerCircleR = 80;// 定义摇杆背景的半径
    /**
     * When both coordinates are 0, draw puts the knob at its bottom-left rest spot instead of
     * centering it here.
     */
    private float SmallRockerCircleX = 0.0f, SmallRockerCircleY = 0.0f;// 摇杆的位置
    /**
     * Inside this radius the knob follows the finger, but no direction bits are reported.
     */
    private int RockerDeathCircleR = 15;// 摇杆死区半径

    // 控制器状态切换的振动模式或不振动
    private boolean vibratorEnabled;

    // ==============================
    // button control parameters
    // ==============================
    private int cacheButton; // 只缓存A, B, START, SELECT按键值
    /**
     * Lock flags are ORed into every pointer's result in onTouchEvent while set.
     */
    private volatile boolean isBLock = false;
    private volatile boolean isALock = false;
    /**
     * Ids passed to NesButton and returned by getButton; buttonEvent switches on them, and -1 from
     * getButton means no button was hit.
     */
    private final int RED_BUTTON_A = 0;
    private final int RED_BUTTON_B = 1;
    private final int ORANGE_BUTTON_A = 2;
    private final int ORANGE_BUTTON_B = 3;
    private final int RED_BUTTON_AB = 4;
    private final int ORANGE_BUTTON_AB = 5;
    private final int START_BUTTON = 6;
    private final int SELECT_BUTTON = 7;

    // 设置NesButton距离屏幕边缘的距离
    private int marginLeft = 20;    // 左边距
    private int marginBottom = 20;  // 底边距
    /**
     * Gap between B and A, which is also the width of the AB strip; half of it separates Select
     * from the screen center.
     */
    private int marginSpace = 30;   // 按钮间隔

    /**
     * Written by touch handling and read by draw to choose each button's pressed or released
     * bitmap.
     */
    private boolean buttonPressRedA = false;
    private boolean buttonPressOrangeA = false;
    private boolean buttonPressRedB = false;
    private boolean buttonPressOrangeB = false;
    private boolean buttonPressStart = false;
    private boolean buttonPressSelect = false;

    private NesButton redButtonA;
    private NesButton redButtonB;
    private NesButton orangeButtonA;
    private NesButton orangeButtonB;
    private NesButton startButton;
    private NesButton selectButton;

    private SurfaceHolder sfh;

    private Thread th;

    private Paint paint;

    private Canvas canvas;

    /**
     * Keeps the run loop going; it is set true before the thread starts and false in
     * surfaceDestroyed.
     */
    private volatile boolean flag;

    /**
     * Rest position of the knob, recomputed by every draw and copied back by resetStick.
     */
    private float initSmallRockerCircleX;
    private float initSmallRockerCircleY;

    private Bitmap bmpStickBg;
    private Bitmap bmpStickBall;

    // ==============================
    // controller control parameters
    // ==============================
    private GameKeyListener listener;
    /**
     * Bits: A 1, B 2, Select 4, Start 8, up 16, down 32, left 64, right 128, A lock 0x100, B lock
     * 0x200.
     */
    private int keyStates;
    private Vibrator vibrator;

    public VirtualController(Context context) {
        super(context);
        init();
    }

    public VirtualController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 初始化
    public void init() {
        setKeepScreenOn(true);
        paint = new Paint();
        paint.setAntiAlias(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        bmpStickBg = BitmapFactory.decodeResource(getResources(), R.drawable.stick_bg);
        bmpStickBall = BitmapFactory.decodeResource(getResources(), R.drawable.stick_ball);

        // 按键创建
        orangeButtonA = new NesButton(ORANGE_BUTTON_A, R.drawable.button_a_orange_out, R.drawable.button_a_orange_in);
        orangeButtonB = new NesButton(ORANGE_BUTTON_B, R.drawable.button_b_orange_out, R.drawable.button_b_orange_in);

        startButton = new NesButton(START_BUTTON, R.drawable.function_out, R.drawable.function_in);
        selectButton = new NesButton(SELECT_BUTTON, R.drawable.function_out, R.drawable.function_in);

        sfh = getHolder();
        // A transparent format and z-order on top let the controller overlay whatever is drawn
        // beneath it.
        sfh.setFormat(PixelFormat.TRANSPARENT);
        sfh.addCallback(this);
        setZOrderOnTop(true);
    }

    // 求两个点之间的弧度值
    public double getRad(float px1, float py1, float px2, float py2) {
        // 得到两点X的距离
        float x = px2 - px1;
        // 得到两点Y的距离
        float y = py1 - py2;
        // 算出斜边长
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // 得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
        float cosAngle = x / xie;
        // 通过反余弦定理获取到其角度的弧度
        float rad = (float) Math.acos(cosAngle);
        // 当触屏的位置Y坐标<摇杆的Y坐标我们要取反值-0~-180
        if (py2 < py1) {
            // A negative angle means the touch is above the center (smaller screen Y). setStickXY's
            // cos/sin then places the knob above as well.
            rad = -rad;
        }

        // Example: center (100, 500), touch (150, 450): x = 50, y = 50, hypotenuse about 70.7,
        // cosine 0.707, acos gives PI/4; the touch is higher, so -PI/4 is returned, which
        // getKeyStatesByRad maps to right plus up. A touch exactly on the center yields NaN, which
        // stickEvent never turns into bits because of the dead zone.
        return rad;
    }

    // 将摇杆返回到中心位置
    private void resetStick() {
        // Uses the rest position from the last frame; before any frame it is (0, 0), which draw
        // also treats as rest.
        SmallRockerCircleX = initSmallRockerCircleX;
        SmallRockerCircleY = initSmallRockerCircleY;
    }

    /**
     * Pointers left of Select's left edge go to the stick. Before the first frame that edge is 0,
     * so every pointer goes to button handling.
     */
    private int getControlStates(MotionEvent event, int index) {
        // SELECT按钮左侧为摇杆区域，其余为按键区域
        if (event.getX(index) < selectButton.getPosX()) {
            return stickEvent(event, index);
        } else {
            return buttonEvent(event, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = Wrapper.MotionEvent_getPointerCount(event);
        // The mask is rebuilt from every active pointer on each event, so keys whose finger left
        // drop out.
        int keyState = 0;
        for (int i = 0; i < pointerCount; i++) {
            int tempState = getControlStates(event, i);
            if (isBLock)
                tempState = tempState | 0x200; // B键锁定
            if (isALock)
                tempState = tempState | 0x100; // A键锁定
            if (tempState == -1) break;
            if (tempState != 0)
                keyState |= tempState;
        }

        // setKeyStates ignores an unchanged mask, so a move that keeps the same keys causes no
        // callback.
        setKeyStates(keyState);
        return true;
    }

    // 触屏事件摇杆的改变
    private int stickEvent(MotionEvent event, int index) {
        int keyState = 0;

        //如果事件是抬起事件，则摇杆复位
        if (event.getActionIndex() == index && isActionOut(event.getAction())) {
            resetStick();
        } else {
            // 得到摇杆与触屏点所形成的角度
            double tempRad = getRad(RockerCircleX, RockerCircleY, event.getX(index), event.getY(index));

            // 判断是否超出了摇杆活动范围
            if (Math.sqrt(Math.pow((RockerCircleX - (int) event.getX(index)), 2) + Math.pow((RockerCircleY - (int) event.getY(index)), 2)) >= RockerCircleR) {
                //如果范围比屏幕的三分之一还大，我们认为就不是摇杆事件
                if (event.getX(index) > getWidth() / 3) {
                    // A far touch beyond a third of the view width counts as no stick input: the
                    // knob returns to rest and no bits are set.
                    resetStick();
                } else {
                    // 得到摇杆的触屏最大活动范围点
                    keyState |= getKeyStatesByRad(tempRad);
                    // Puts the knob on the rim along the finger's angle, so it never leaves the
                    // background circle.
                    setStickXY(RockerCircleX, RockerCircleY, RockerCircleR, tempRad);
                }
            } else {
                if (Math.sqrt(Math.pow((RockerCircleX - (int) event.getX(index)), 2) + Math.pow((RockerCircleY - (int) event.getY(index)), 2)) >= RockerDeathCircleR) {
                    keyState |= getKeyStatesByRad(tempRad);
                }
                // Inside the ring the knob sits exactly under the finger, truncated to whole
                // pixels.
                SmallRockerCircleX = (int) event.getX(index);
                SmallRockerCircleY = (int) event.getY(index);
            }
        }
        return keyState;
    }

    // 方向位：右 128 | 左 64 | 下 32 | 上 16
    private int getKeyStatesByRad(double rad) {
        // Splits the circle into eight 45-degree sectors centered on the axes; screen Y grows
        // downward, so negative angles mean up. Example: rad 0.5 lies between PI/8 (0.39) and
        // 3PI/8 (1.18), giving 128 | 32, right plus down. An angle exactly on a sector edge
        // matches no range and returns 0.
        return ((rad < Math.PI / 8 && rad > -Math.PI / 8) ? 128 :
                (rad < -Math.PI / 8 && rad > -Math.PI * 3 / 8 ? (128 | 16) :
                        (rad < -Math.PI * 3 / 8 && rad > -Math.PI * 5 / 8 ? 16 :
                                (rad < -Math.PI * 5 / 8 && rad > -Math.PI * 7 / 8 ? (64 | 16) :
                                        ((rad < -Math.PI * 7 / 8 || rad > Math.PI * 7 / 8) ? 64 :
                                                (rad < Math.PI * 7 / 8 && rad > Math.PI * 5 / 8 ? (64 | 32) :
                                                        (rad < Math.PI * 5 / 8 && rad > Math.PI * 3 / 8 ? 32 :
                                                                (rad < Math.PI * 3 / 8 && rad > Math.PI / 8 ? (128 | 32) :
                                                                        0))))))));
        //根据弧度显示位置设定库中Input的值
        //右 Right | 右上 Right Up | 上 Up | 左上 Left Up | 左 Left | 左下 Left Down | 下 Down | 右下 Right Down
    }

    public void lockBButton() {
        // The lock bit is added to the reported mask at once. The flag set after it is applied
        // from the next touch event onward.
        setKeyStates(keyStates | 0x200);
        isBLock = true;
    }

    public void unlockBButton() {
        // Unlocking clears only this lock's bit; the other lock and held keys stay reported.
        setKeyStates(keyStates & ~0x200);
        isBLock = false;
    }

    public boolean isBLock() {
        return isBLock;
    }

    /**
     * Same pattern as the B lock, on bit 0x100.
     */
    public void lockAButton() {
        setKeyStates(keyStates | 0x100);
        isALock = true;
    }

    public void unlockAButton() {
        setKeyStates(keyStates & ~0x100);
        isALock = false;
    }

    public boolean isALock() {
        return isALock;
    }

    // 按键区域：A 1 | B 2 | AB 3 | SELECT 4 | START 8
    private int buttonEvent(MotionEvent event, int index) {
        int keyState = 0;
        //非当前动作的触点沿用缓存的按键值
        if (event.getActionIndex() != index) {
            keyState = cacheButton;
        } else
            switch (getButton(event.getX(index), event.getY(index))) {
                case -1:
                    // 触点不在任何按键上时松开所有按键
                    if (event.getX(index) > selectButton.getPosX()) {
                        buttonPressOrangeA = false;
                        buttonPressOrangeB = false;
                        buttonPressStart = false;
                        buttonPressSelect = false;
                    }
                    break;
                case ORANGE_BUTTON_A:
                    // Down and move keep the button pressed; any other action, such as an up,
                    // releases it.
                    if (isActionIn(event.getAction())) {
                        buttonPressOrangeA = true;
                        keyState = cacheButton = 1;
                    } else {
                        // Releasing A clears both A and B flags because an AB press sets both.
                        buttonPressOrangeA = false;
                        buttonPressOrangeB = false;
                    }
                    break;
                case ORANGE_BUTTON_B:
                    if (isActionIn(event.getAction())) {
                        buttonPressOrangeB = true;
                        keyState = cacheButton = 2;
                    } else {
                        buttonPressOrangeA = false;
                        buttonPressOrangeB = false;
                    }
                    break;
                case ORANGE_BUTTON_AB:
                    if (isActionIn(event.getAction())) {
                        buttonPressOrangeB = true;
                        buttonPressOrangeA = true;
                        keyState = cacheButton = 3;
                    } else {
                        buttonPressOrangeB = false;
                        buttonPressOrangeA = false;
                    }
                    break;
                case START_BUTTON:
                    if (isActionIn(event.getAction())) {
                        buttonPressStart = true;
                        keyState = cacheButton = 8;
                    } else buttonPressStart = false;
                    break;
                case SELECT_BUTTON:
                    if (isActionIn(event.getAction())) {
                        buttonPressSelect = true;
                        keyState = cacheButton = 4;
                    } else buttonPressSelect = false;
                    break;
            }
        return keyState;
    }

    private boolean isActionIn(int action) {
        // getAction keeps the pointer index in its upper bits, so the numbered constants let this
        // raw comparison match pointer downs for indices 0 to 2.
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_1_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN || action == MotionEvent.ACTION_POINTER_3_DOWN;

    }

    private boolean isActionOut(int action) {
        // As with isActionIn, the numbered constants cover pointer ups for indices 0 to 2.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_1_UP || action == MotionEvent.ACTION_POINTER_2_UP || action == MotionEvent.ACTION_POINTER_3_UP;

    }

    private int getButton(float X, float Y) {

        if (orangeButtonA.getBounds().contains(X, Y))
            return ORANGE_BUTTON_A;
        else if (orangeButtonB.getBounds().contains(X, Y))
            return ORANGE_BUTTON_B;
        else if (X > orangeButtonB.getPosX() + orangeButtonB.getWidth() && X < orangeButtonA.getPosX() && Y > orangeButtonB.getPosY() && Y < orangeButtonB.getPosY() + orangeButtonB.getHeight())
            return ORANGE_BUTTON_AB;

        // Start and Select are checked only after the orange buttons miss.
        if (startButton.getBounds().contains(X, Y))
            return START_BUTTON;
        else if (selectButton.getBounds().contains(X, Y))
            return SELECT_BUTTON;

        return -1;
    }

    /**
     * Example: R 80 and rad -PI/2 put the knob at (centerX, centerY - 80), straight above the
     * center.
     */
    public void setStickXY(float centerX, float centerY, float R, double rad) {
        SmallRockerCircleX = (float) (R * Math.cos(rad)) + centerX;
        SmallRockerCircleY = (float) (R * Math.sin(rad)) + centerY;
    }

    public void draw() {
        try {
            // If lockCanvas returns null, the next call throws, the catch logs it, and the null
            // check in finally skips unlocking.
            canvas = sfh.lockCanvas();
            float width, height;
            width = canvas.getWidth();
            height = canvas.getHeight();
            // 绘制组件背景
            // 清空背景
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // 虚拟方向摇杆背景, Alpha透明度为120
            paint.setAlpha(120);
            // The stick center is the center of its background bitmap drawn in the bottom-left
            // corner; stickEvent measures distances from here.
            RockerCircleX = bmpStickBg.getWidth() / 2;
            RockerCircleY = canvas.getHeight() - bmpStickBg.getHeight() / 2;
            initSmallRockerCircleX = bmpStickBall.getWidth() / 2;
            initSmallRockerCircleY = canvas.getHeight() - bmpStickBall.getHeight() / 2;
            // 绘制小圆
            if (SmallRockerCircleX == 0.0f && SmallRockerCircleY == 0.0f)
                canvas.drawBitmap(bmpStickBall,
                        0,
                        canvas.getHeight() - bmpStickBall.getHeight(),
                        paint);
            else
                canvas.drawBitmap(bmpStickBall,
                        SmallRockerCircleX - bmpStickBall.getWidth() / 2,
                        SmallRockerCircleY - bmpStickBall.getHeight() / 2,
                        paint);
            // 绘制大圆
            canvas.drawBitmap(bmpStickBg,
                    0,
                    canvas.getHeight() - bmpStickBg.getHeight(),
                    paint);

            // A sits marginLeft from the right edge and marginBottom from the bottom; setPos also
            // moves its hit box.
            float X = width - orangeButtonA.getWidth() - marginLeft;
            float Y = height - orangeButtonA.getHeight() - marginBottom;
            orangeButtonA.setPos(X, Y);
            if (buttonPressOrangeA)
                canvas.drawBitmap(orangeButtonA.getBitmapIn(), orangeButtonA.getPosX(), orangeButtonA.getPosY(), paint);
            else
                canvas.drawBitmap(orangeButtonA.getBitmapOut(), orangeButtonA.getPosX(), orangeButtonA.getPosY(), paint);

            // B's position subtracts twice B's width plus marginSpace, so it ends marginSpace left
            // of A when both bitmaps share a width.
            X = width - 2 * orangeButtonB.getWidth() - marginLeft - marginSpace;
            Y = height - orangeButtonB.getHeight() - marginBottom;
            orangeButtonB.setPos(X, Y);
            if (buttonPressOrangeB)
                canvas.drawBitmap(orangeButtonB.getBitmapIn(), orangeButtonB.getPosX(), orangeButtonB.getPosY(), paint);
            else
                canvas.drawBitmap(orangeButtonB.getBitmapOut(), orangeButtonB.getPosX(), orangeButtonB.getPosY(), paint);

            // Start begins at the horizontal center, and Select ends marginSpace / 2 (15 px) to
            // its left; Select's left edge also divides stick from button touches.
            X = this.getWidth() / 2;
            Y = height - startButton.getHeight() - marginBottom;
            startButton.setPos(X, Y);
            if (buttonPressStart)
                canvas.drawBitmap(startButton.getBitmapIn(), startButton.getPosX(), startButton.getPosY(), paint);
            else
                canvas.drawBitmap(startButton.getBitmapOut(), startButton.getPosX(), startButton.getPosY(), paint);

            X = this.getWidth() / 2 - selectButton.getWidth() - marginSpace / 2;
            Y = height - selectButton.getHeight() - marginBottom;
            selectButton.setPos(X, Y);
            if (buttonPressSelect)
                canvas.drawBitmap(selectButton.getBitmapIn(), selectButton.getPosX(), selectButton.getPosY(), paint);
            else
                canvas.drawBitmap(selectButton.getBitmapOut(), selectButton.getPosX(), selectButton.getPosY(), paint);
        } catch (Exception e) {
            // A failed frame is only logged; the run loop tries again on its next pass.
            Log.e(TAG, "Draw controller exception", e);
        } finally {
            try {
                if (canvas != null)
                    sfh.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                Log.e(TAG, "Draw controller exception", e);
            }
        }
    }

    @Override
    public void run() {
        // Roughly 20 frames a second; an interrupted sleep is ignored, and only flag ends the
        // loop.
        while (flag) {
            draw();
            try {
                Thread.sleep(50);
            } catch (Exception ex) {
            }
        }

    }

    public void setListener(GameKeyListener listener) {
        this.listener = listener;
    }

    public int getKeyStates() {
        return keyStates;
    }

    /**
     * Only a real change vibrates or notifies, so repeated equal masks from move events do
     * nothing.
     */
    private void setKeyStates(int states) {
        if (keyStates != states) {
            if (vibratorEnabled && shouldVibrate(keyStates, states))
                vibrator.vibrate(33);
            keyStates = states;
            // keyStates is updated before the callback, so getKeyStates inside it returns the new
            // mask; a listener must be set before the first change, or this call throws.
            listener.onGameKeyChanged();
        }
    }

    public void reset() {
        // Clears the mask without notifying or vibrating, and leaves the lock flags set, so the
        // next touch re-adds their bits.
        keyStates = 0;
    }

    // 仅在有新按键按下时振动
    private boolean shouldVibrate(int oldStates, int newStates) {
        // Nonzero only when a bit is set now that was clear before. Example: old 1, new 3 gives (1
        // ^ 3) & 3 = 2, so it vibrates; old 3, new 1 gives (3 ^ 1) & 1 = 0, a release, so it does
        // not.
        return ((oldStates ^ newStates) & newStates) != 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made on each surface creation; flag is set before start so the loop does
        // not exit at once.
        th = new Thread(this);
        flag = true;
        th.start();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop stops after its current sleep; waiting for it keeps a surface created again
        // from getting a second drawing thread.
        flag = false;
        try {
            th.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * The hit box stays empty until setPos runs during draw, so before the first frame no button
     * contains any point.
     */
    private class NesButton {

        private Bitmap bitmapOut, bitmapIn;
        private int id;
        private float posX;
        private float posY;

        private RectF bounds = new RectF();

        public NesButton(int flagId, int idOut, int idIn) {
            id = flagId;
            bitmapOut = BitmapFactory.decodeResource(getResources(), idOut);
            bitmapIn = BitmapFactory.decodeResource(getResources(), idIn);
        }

        public Bitmap getBitmapOut() {
            return bitmapOut;
        }

        public void setBitmapOut(Bitmap bitmap) {
            this.bitmapOut = bitmap;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Bitmap getBitmapIn() {
            return bitmapIn;
        }

        public void setBitmapIn(Bitmap bitmapIn) {
            this.bitmapIn = bitmapIn;
        }

        public final float getPosX() {
            return posX;
        }

        public final float getPosY() {
            return posY;
        }

        /**
         * Width, height and the hit box all come from the released bitmap only.
         */
        public float getWidth() {
            return bitmapOut.getWidth();
        }

        public float getHeight() {
            return bitmapOut.getHeight();
        }

        public void setPos(float x, float y) {
            posX = x;
            posY = y;
            // Hit box is the released bitmap's rectangle at the new position, matching where draw
            // places the bitmap.
            bounds.set(x, y, x + bitmapOut.getWidth(), y + bitmapOut.getHeight());
        }
    }
}
