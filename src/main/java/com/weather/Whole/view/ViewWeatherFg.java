/*
 * Draws a foreground weather effect as a fixed pool of particles over the view. Every 40 ms while
 * shown, a runnable on the main looper moves each particle through wait, birth, motion and death,
 * then redraws. onDraw paints the living particles in the current style's shape and fades them
 * over their last frames. The style set in setWeatherType decides both how born places a particle
 * and how onDraw draws it, so the two switches must cover the same codes.
 */
package com.weather.Whole.view;

import java.util.Random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.weather.Whole.model.ModelWeatherAniPartice;

/**
 * 前景天气动画. setWeatherType takes a style code from Config.N_ARRAY_WEATHER_ANI_STYLE and a
 * particle count from Config.N_ARRAY_WEATHER_ANI_PARTICE; style 0 or 0 particles draws nothing.
 * show() starts a frame loop on the main looper, hide() stops it.
 */
public class ViewWeatherFg extends View{
	private static final int N_FRAME_TIME = 40;//每帧毫秒

	private int nStyle = 0;
	/**
	 * An empty pool by default, so move and onDraw do nothing before setWeatherType.
	 */
	private ModelWeatherAniPartice[] objParticles = new ModelWeatherAniPartice[0];
	private boolean blnRunning = false;
	/**
	 * Frames run on the main looper, the thread that draws, so move and onDraw never run at the
	 * same time.
	 */
	private Handler objHandler = new Handler(Looper.getMainLooper());
	private Random objRandom = new Random();
	private Paint paint = new Paint();
	private RectF rect = new RectF();

	private Runnable objFrame = new Runnable() {
		@Override
		public void run() {
			// Ends the chain if a frame runs after hide has cleared the flag.
			if (!blnRunning) {
				return;
			}
			move();
			invalidate();
			// Posts itself again; at 40 ms that is at most 25 frames a second.
			objHandler.postDelayed(this, N_FRAME_TIME);
		}
	};

	public ViewWeatherFg(Context context) {
		super(context);
	}

	public ViewWeatherFg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Particles start unborn with a random wait, so they appear one by one once the view has a size.
	 */
	public void setWeatherType(int style, int particles){
		nStyle = style;
		// Replaces the whole pool, so particles of the old style are dropped at once.
		objParticles = new ModelWeatherAniPartice[particles];
		for (int i = 0; i < particles; i++) {
			ModelWeatherAniPartice p = new ModelWeatherAniPartice();
			// A wait of 0..29 frames spreads the first births over up to about 1.2 s.
			p.nWait = objRandom.nextInt(30);
			objParticles[i] = p;
		}
		// Redraws even when the frame loop is stopped, so the old particles leave the screen.
		postInvalidate();
	}

	public void show(){
		// A second show would post a second runnable and double the frame rate; this guard
		// prevents it.
		if (blnRunning) {
			return;
		}
		blnRunning = true;
		objHandler.post(objFrame);
	}

	public void hide(){
		blnRunning = false;
		objHandler.removeCallbacks(objFrame);
	}

	//一帧: 等待, 出生, 移动, 死亡
	private void move(){
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, and nextInt(0) in born would throw, so frames are skipped
		// until the view has been measured.
		if (w == 0 || h == 0) {
			return;
		}
		for (ModelWeatherAniPartice p : objParticles) {
			if (p.nWait > 0) {
				p.nWait--;
				continue;
			}
			// A dead particle is reborn in the frame after its death and does not move in its
			// birth frame.
			if (p.nLive <= 0) {
				born(p, w, h);
				continue;
			}
			p.nX += p.nVx;
			p.nY += p.nVy;
			p.nLive--;
			// 飘出屏幕的重新出生 (光线与星星不动, 不算)
			boolean moving = p.nVx != 0 || p.nVy != 0;
			// A cloud born at x -199..-100 is inside the -200 bound, so it is not killed at birth.
			if (moving && (p.nY > h + 40 || p.nY < -40 || p.nX > w + 200 || p.nX < -200)) {
				p.nLive = 0;
			}
		}
	}

	private void born(ModelWeatherAniPartice p, int w, int h){
		Random r = objRandom;
		// nZ in 0..1 acts as depth: larger values move faster and draw bigger; rain speed 12 + 8 *
		// nZ runs from 12 to 20 px a frame.
		p.nZ = r.nextFloat();
		p.nVx = 0;
		p.nVy = 0;
		switch (nStyle) {
		case 2://雨
			p.nX = r.nextInt(w);
			p.nY = -20;
			p.nVx = -1;
			p.nVy = 12 + 8 * p.nZ;
			p.nLive = 1000;
			p.nColor = 0x88FFFFFF;
			break;
		case 3://晴天: 上升的光斑
			p.nX = r.nextInt(w);
			p.nY = r.nextInt(h);
			p.nVx = r.nextFloat() - 0.5f;
			p.nVy = -(0.5f + p.nZ);
			p.nLive = 60 + r.nextInt(60);
			p.nColor = 0xFFFFF3B0;
			break;
		case 4://日落后与夜: 闪烁的星星
			p.nX = r.nextInt(w);
			// The + 1 keeps the bound positive when h is 1; stars stay in the top half.
			p.nY = r.nextInt(h / 2 + 1);
			p.nLive = 40 + r.nextInt(60);
			p.nColor = 0xFFFFFFFF;
			break;
		case 5://日落前: 横飘的余晖
			p.nX = r.nextInt(w);
			p.nY = r.nextInt(h);
			p.nVx = 0.5f + p.nZ;
			p.nVy = 0.2f;
			p.nLive = 60 + r.nextInt(60);
			p.nColor = 0xFFFFB060;
			break;
		case 6://日出前: 流星
			// Meteors start in the right half and top quarter, then travel left and down.
			p.nX = w / 2 + r.nextInt(w / 2 + 1);
			p.nY = r.nextInt(h / 4 + 1);
			p.nVx = -(8 + 4 * p.nZ);
			p.nVy = 4 + 2 * p.nZ;
			p.nLive = 40;
			p.nColor = 0xFFFFFFFF;
			break;
		case 7://多云: 飘过的云
			p.nX = -100 - r.nextInt(100);
			p.nY = r.nextInt(h / 3 + 1);
			p.nVx = 0.3f + 0.7f * p.nZ;
			// A long life, so a cloud normally dies by passing x > w + 200 instead.
			p.nLive = 10000;
			p.nColor = 0x33FFFFFF;
			break;
		case 8://晴天: 左上角的光线, nX/nY 为光线终点
			// Angle of 10..79 degrees; each ray runs from the corner (0,0) to this end point, with
			// a length of 0.5 to 1.5 times the longer side.
			double a = Math.toRadians(10 + r.nextInt(70));
			float len = (0.5f + p.nZ) * Math.max(w, h);
			p.nX = (float) (Math.cos(a) * len);
			p.nY = (float) (Math.sin(a) * len);
			p.nLive = 30 + r.nextInt(50);
			p.nColor = 0xFFFFFFE0;
			break;
		default://0 等: 无动画
			p.nLive = 0;
			// Unknown styles park the particle for good, so it is never born.
			p.nWait = Integer.MAX_VALUE;
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (nStyle == 0 || objParticles.length == 0) {
			return;
		}
		paint.setAntiAlias(true);
		for (ModelWeatherAniPartice p : objParticles) {
			if (p.nWait > 0 || p.nLive <= 0) {
				continue;
			}
			// 最后 20 帧淡出
			int alpha = (p.nColor >>> 24) * Math.min(p.nLive, 20) / 20;
			// Rebuilds the colour from the faded alpha and the original RGB.
			paint.setColor(alpha << 24 | (p.nColor & 0xFFFFFF));
			switch (nStyle) {
			case 2:
			case 6:
				paint.setStrokeWidth(2);
				// The streak's tail lies three frames back along the velocity.
				canvas.drawLine(p.nX, p.nY, p.nX - p.nVx * 3, p.nY - p.nVy * 3, paint);
				break;
			case 3:
				canvas.drawCircle(p.nX, p.nY, 2 + 3 * p.nZ, paint);
				break;
			case 4:
				// Twinkle: in every other group of five frames the star is drawn at half alpha.
				if (p.nLive % 10 < 5) {
					paint.setAlpha(alpha / 2);
				}
				canvas.drawCircle(p.nX, p.nY, 1.5f + p.nZ, paint);
				break;
			case 5:
				float s = 2 + 2 * p.nZ;
				canvas.drawRect(p.nX - s, p.nY - s, p.nX + s, p.nY + s, paint);
				break;
			case 7:
				float cw = 80 + 80 * p.nZ;
				rect.set(p.nX, p.nY, p.nX + cw, p.nY + cw / 2);
				canvas.drawOval(rect, paint);
				break;
			case 8:
				// Rays are faint, at a sixth of the faded alpha.
				paint.setAlpha(alpha / 6);
				paint.setStrokeWidth(4 + 6 * p.nZ);
				canvas.drawLine(0, 0, p.nX, p.nY, paint);
				break;
			default:
				break;
			}
		}
	}
}
