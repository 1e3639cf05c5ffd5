/*
 * Shows screen bitmaps as OpenGL textures and animates them through one of three renderer states
 * (start, round, back) chosen by changeState. Touch and key input arrive on the UI thread and are
 * queued. onDrawFrame then runs each frame in a fixed order: upload pending textures, measure the
 * frame time, handle one queued touch and one queued key, ease the tilt rotation, and draw through
 * the current state. Accelerometer updates run only between onResume and onPause. Broadcasts tell
 * other components to cache screens, change screens or finish the page manager.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RotateTexturesView extends ObjectPool
{
 /**
  * Each value selects one renderer in changeState: ESTART uses startState, EROUND uses roundState
  * and EBACK uses backState.
  */
 public enum EState
 {
  ESTART, EROUND, EBACK
 }
 
 /**
  * Filled by onTouchEvent and onKeyDown, and drained one entry per frame in onDrawFrame. Each
  * buffer is locked on itself for every add and poll.
  */
 private final ObjectRingBuffer touchEvents = new ObjectRingBuffer(this);
 private final ObjectRingBuffer keyEvents = new ObjectRingBuffer(this);

 // Moves "from" towards "to" by "factor", snapping to "to" when close or when it would overshoot.
 private static final float interpolate(float from, float to, float factor)
 {
  float result;
  if(from == to) {
   result = to;
  }
  else {
   // Moves the given fraction of the gap: from 0 to 10 with factor 0.3 gives 3.
   result = (to - from) * factor + from;
   // Without these snaps, repeated calls would creep toward the target forever. For example,
   // 9.99995 towards 10 moves only 0.000015, so it lands exactly on 10.
   if(Math.abs(result - from) < 0.0001F) {
  	result = to;
   }
   else if(result == from) {
  	result = to;
   }
   else if(from > to && result < to) {
  	result = to;
   }
   else if(from < to && result > to) {
  	result = to;
   }
  }
  return result;
 }
 float rotationSpeed;
 int frameTick;
 int screenCount;
 float shakeSpeed;
 boolean texturesDirty;
 long lastFrameTime;
 /**
  * The renderer that receives queued input and draws each frame; only changeState assigns it.
  */
 TextureTouchHandler currentState;
 float touchStartX;
 float touchStartY;
 public boolean isPageChanging;
 RotateTexturesRenderer roundState;
 RotateTexturesRenderer2 startState;
 RotateTextureRenderer backState;
 int pageIndex;
 PositionListener screenListener;
 float cameraX;
 float cameraY;
 float cameraZ;
 float landscapeCameraX;
 float landscapeCameraY;
 private SensorManager sensorManager;
 float landscapeCameraZ;
 float mRadius;
 float itemYaw;
 float targetRotationX;
 float sagHeight;
 float lightY;
 float zoomScale;
 float zoomMax;
private TiltSensorListener orientationListener;
/**
 * updateRotation eases the currentRot* values toward these targets.
 */
float targetRotX;
 float targetRotY;
 float targetRotZ;
 float currentRotX;
 float currentRotY;
 float currentRotZ;
 Bitmap pendingBitmap;
 int pendingIndex;
 
 CarouselItem backgroundTexture;
 /**
  * When non-null, the next frame turns it into previousTexture and keeps it as previousBitmap.
  */
 Bitmap sourceBitmap;
 Bitmap previousBitmap;
 CarouselItem previousTexture;
 Bitmap leftBitmap;
 Bitmap rightBitmap;
 CarouselItem leftTexture;
 CarouselItem rightTexture;
 Bitmap overlayBitmap;
 int overlayIndex;
 boolean isFinishing;
 
 /**
  * Milliseconds since the previous frame, capped at 50 in onDrawFrame.
  */
 long frameDelta;
 long lastRenderTime;
 int touchCount;
 /**
  * How many entries of screenBitmaps already have a matching entry in screenTextures, at the same
  * index; it is also the index of the next upload.
  */
 int loadedCount;
 boolean renderingEnabled;
 
 /**
  * The value -1 means nothing is pending. The next updateTextures call acts on these and then
  * resets them.
  */
 int removeIndex;
 int addIndex; 
 int cacheIndex;
 float scrollOffset;
 float scrollTarget;
 
 int mOrientation;
 CarouselItem activeTexture;
 // EROUND: the screen at the front, the one a long press lifted (-1 none) and how far; a side tap
 // or a shake turns the ring at 17 - rotationStep degrees a frame.
 int centerIndex;
 int liftedIndex;
 float liftProgress;
 int rotationStep = 5;
 // The landscape spiral of RotateTexturesRenderer2.drawOverlay.
 float spiralRadius = 0.8F, spiralHeight = 2F, spiralDepth = 4F;
  
 
 /**
  * Both constructors set the same defaults, so a change to one must be copied to the other.
  * changeState runs before sensorManager is assigned.
  */
 public RotateTexturesView(Context context)
 {
  super(context);
  rotationSpeed = 0.0F;
  frameTick = 0;
  screenCount = 0;
  shakeSpeed = 0.0F;
  texturesDirty = false;
  lastFrameTime = 0L;
  touchStartX = -1F;
  touchStartY = -1F;
  isPageChanging = false;
  roundState = new RotateTexturesRenderer(this);
  startState = new RotateTexturesRenderer2(this);
  backState = new RotateTextureRenderer(this);
  pageIndex = 0;
  cameraX = 0.0F;
  cameraY = 1.8F;
  cameraZ = 11F;
  landscapeCameraX = -4F;
  landscapeCameraY = 0.0F;
  landscapeCameraZ = 11F;
  mRadius = 0.8F;
  itemYaw = -28F;
  targetRotationX = 0.0F;
  sagHeight = 0.5F;
  lightY = 0.5F;
  zoomScale = 3F;
  zoomMax = 12F;
  targetRotX = 0.0F;
  targetRotY = 0.0F;
  targetRotZ = 0.0F;
  orientationListener = new TiltSensorListener(this);
  currentRotX = 0.0F;
  currentRotY = 0.0F;
  currentRotZ = 0.0F;
  pendingBitmap = null;
  pendingIndex = -1;

  backgroundTexture = null;
  sourceBitmap = null;
  previousBitmap = null;
  previousTexture = null;
  leftBitmap = null;
  rightBitmap = null;
  leftTexture = null;
  rightTexture = null;
  overlayBitmap = null;
  overlayIndex = -1;
  isFinishing = false;
 
  frameDelta = 0L;
  lastRenderTime = 0L;
  touchCount = 0;
  loadedCount = 0;
  renderingEnabled = true;

  removeIndex = -1;
  addIndex = -1;  
  cacheIndex = -1;
  scrollOffset = 0.0F;
  scrollTarget = 0.0F;
  
  mOrientation = Configuration.ORIENTATION_PORTRAIT;
  activeTexture = null;   
  changeState(EState.ESTART);
  sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
 }

 public RotateTexturesView(Context context, AttributeSet attributeset)
 {
  super(context, attributeset);
  rotationSpeed = 0.0F;
  frameTick = 0;
  screenCount = 0;
  shakeSpeed = 0.0F;
  texturesDirty = false;
  lastFrameTime = 0L;
  touchStartX = -1F;
  touchStartY = -1F;
  isPageChanging = false;
  roundState = new RotateTexturesRenderer(this);
  startState = new RotateTexturesRenderer2(this);
  backState = new RotateTextureRenderer(this);
  pageIndex = 0;
  cameraX = 0.0F;
  cameraY = 1.8F;
  cameraZ = 11F;
  landscapeCameraX = -4F;
  landscapeCameraY = 0.0F;
  landscapeCameraZ = 11F;
  mRadius = 0.8F;
  itemYaw = -28F;
  targetRotationX = 0.0F;
  sagHeight = 0.5F;
  lightY = 0.5F;
  zoomScale = 3F;
  zoomMax = 12F;
 
  targetRotX = 0.0F;
  targetRotY = 0.0F;
  targetRotZ = 0.0F;
  orientationListener = new TiltSensorListener(this);
  currentRotX = 0.0F;
  currentRotY = 0.0F;
  currentRotZ = 0.0F;
  pendingBitmap = null;
  pendingIndex = -1;
  backgroundTexture = null;
  sourceBitmap = null;
  previousBitmap = null;
  previousTexture = null;
  leftBitmap = null;
  rightBitmap = null;
  leftTexture = null;
  rightTexture = null;
  overlayBitmap = null;
  overlayIndex = -1;
  isFinishing = false;
  frameDelta = 0L;
  lastRenderTime = 0L;
  touchCount = 0;
  loadedCount = 0;
  renderingEnabled = true;
  removeIndex = -1;
  addIndex = -1;
  cacheIndex = -1;
  scrollOffset = 0.0F;
  scrollTarget = 0.0F;
  
  mOrientation = Configuration.ORIENTATION_PORTRAIT;
  activeTexture = null;  
  
  changeState(EState.ESTART);
  sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
 }
  
 private void dispatchTouchEvents()
 {
  MotionEvent motionevent;
  int i = touchEvents.size();
  // The lock covers only the poll, so the handler runs without blocking onTouchEvent.
  synchronized (touchEvents)
  {
   motionevent = (MotionEvent)touchEvents.pollFirst();
  }
  if(motionevent == null || currentState == null) {
	  
  }
  else {
   currentState.onTouchEvent(motionevent);
   // Recycles the copy that onTouchEvent made with MotionEvent.obtain.
   motionevent.recycle();
   i++;
  }
  return;
 }
 
 private void dispatchKeyEvents()
 {
  Integer handledCount = Integer.valueOf(0);
  if(keyEvents.size() > 0 && keyEvents != null) {
	  
	  Integer keyCode;
	  synchronized (keyEvents) {
   keyCode = (Integer)keyEvents.pollFirst();
	  }
	  if(keyCode != null && currentState != null) { 
	   currentState.onKey(keyCode.intValue());
	   handledCount = Integer.valueOf(handledCount.intValue() + 1);
	  }    
	  return;
  }
 }

 // Builds pending textures and uploads at most one cached screen bitmap per frame.
 private void updateTextures()
 {
	// The texture keeps the view's aspect ratio at a height of 2: a 480x800 view gives 1.2 by 2.0.
	if (sourceBitmap != null) {
	  previousTexture = createTexture(sourceBitmap, viewWidth * 2.0F / viewHeight,2.0F);
	  previousBitmap = sourceBitmap;
	  sourceBitmap = null;
	  previousBitmap.isRecycled();
	 }

	if (leftBitmap != null) {
	  // Landscape and portrait use different size factors for the left texture, while the right
	  // texture always uses the portrait factors.
	  if(mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
	   leftTexture = createTexture(leftBitmap, viewWidth * 2.0F / viewHeight * 256F / 194F, 2.3486238F);
	  }
	 else
	  {
	   leftTexture = createTexture(leftBitmap, viewWidth * 2.0F / viewHeight * 512F / 436F, 2.6391752F);
	  }
 	  leftBitmap.recycle();
	  leftBitmap = null;
	}

	if (rightBitmap != null) {
	  rightTexture = createTexture(rightBitmap, viewWidth * 2.0F / viewHeight * 256F / 194F, 2.3486238F);
	  rightBitmap.recycle();
	  rightBitmap = null;
	}

	// Holds the screenBitmaps lock for the whole removal, addition or upload step.
	synchronized (screenBitmaps) {
	 if (renderingEnabled) {
	  if (screenBitmaps != null) {
	   int i = screenBitmaps.size();
	   // Requests another frame before the empty check, so frames keep coming until loading is
	   // finished.
	   requestRender();
	   if (i == 0) {
		 return;
	   }
	   else{
		// The removal runs only once the texture at that index exists, so bitmaps and textures
		// stay paired by index. Until then removeIndex stays set. In a frame that removes, no add
		// or upload happens.
		if (removeIndex >= 0 && removeIndex < screenTextures.size()) {
		  screenBitmaps.remove(removeIndex);
		  screenTextures.get(removeIndex).release();
	      screenTextures.remove(removeIndex);
		  removeIndex = -1;
		  loadedCount = screenTextures.size();
		  texturesDirty = true;
		  pageCount = screenBitmaps.size();
		  lastRenderTime = SystemClock.elapsedRealtime();
	     } 	
	     else {
	      // The new screen is a copy of previousBitmap appended at the end. It is uploaded on a
	      // later frame because loadedCount is now below pageCount.
	      if (addIndex >= 0) {
		   if(previousBitmap != null) {
	        Bitmap bitmap = Bitmap.createBitmap(previousBitmap);
	        screenBitmaps.add(bitmap);
		   }
	       i = screenBitmaps.size();
		   addIndex = -1;
		   texturesDirty = true;
		   pageCount = screenBitmaps.size();  
	      }
	    
	      // Once every page is uploaded, renderingEnabled turns off and this whole step is
	      // skipped. After that, an add or remove takes effect only after
	      // setRenderingEnabled(true).
	      if (loadedCount >= pageCount) {
		   renderingEnabled = false;
		   System.gc();
	       return;
	      }
	      if (loadedCount < screenBitmaps.size()) {
	       Bitmap bitmap = screenBitmaps.get(loadedCount);
	       if (bitmap == null) {
	    	  
	       }	
	       else {
		    int width = bitmap.getWidth();
		    int height = bitmap.getHeight();
		    CarouselItem texture = new CarouselItem(mGL, viewWidth * 2.0F / viewHeight,2.0F);
		    String vendor = mGL.glGetString(GL10.GL_VENDOR);
		    Log.d("Launcher.RotateTexturesView", "GL vendor: " + vendor);
		    // Only one bitmap is uploaded per call, which spreads the work over several frames.
		    if (isPowerOfTwo(width) && isPowerOfTwo(height)) {
		     texture.setBitmap(bitmap);
		    } else {
		     int paddedWidth = IconUtils.nextPowerOfTwo(width);
		     int paddedHeight = IconUtils.nextPowerOfTwo(height);
		     // A size is rounded up to the next power of two unless that exceeds the view, and
		     // then it is rounded down. A 480x800 bitmap in a 480x800 view becomes 256x512, and
		     // the screen is stretched into it.
		     if (paddedWidth > viewWidth)
		      paddedWidth = previousPowerOfTwo(width);
		     if (paddedHeight > viewHeight)
		      paddedHeight = previousPowerOfTwo(height);
		     Log.d(
		      "Launcher.RotateTexturesView",
		      (new StringBuilder()).append(
		       "to bind bitmap, paddedWidth: ")
		       .append(paddedWidth).append(", paddedHeight:")
		       .append(paddedHeight).toString());
		     bitmap.getConfig();
		     // When previousBitmap exists, the padded bitmap starts as previousBitmap scaled to
		     // that size. Otherwise it starts as opaque gray. The screen is then drawn over the
		     // full area.
		     if(previousBitmap != null) {
		      Bitmap paddedBitmap = Bitmap.createScaledBitmap(previousBitmap, paddedWidth, paddedHeight, true);
		      Canvas canvas = new Canvas(paddedBitmap);
		      Rect src = new Rect(0, 0, width, height);
		      Rect dst = new Rect(0, 0, paddedWidth, paddedHeight);
		      canvas.drawBitmap(bitmap, src, dst, null);
		      texture.setBitmap(paddedBitmap);
		      paddedBitmap.recycle();
		     }
		     else {
		      Bitmap paddedBitmap = Bitmap.createBitmap(paddedWidth, paddedHeight,
		       android.graphics.Bitmap.Config.ARGB_8888);
		      Canvas canvas = new Canvas(paddedBitmap);
		      Rect src = new Rect(0, 0, width, height);
		      Rect dst = new Rect(0, 0, paddedWidth, paddedHeight);
		      canvas.drawARGB(255, 200, 200, 200);
		      canvas.drawBitmap(bitmap, src, dst, null);
		      texture.setBitmap(paddedBitmap);
		      paddedBitmap.recycle();
		     }
		    }
		    // Appending in order keeps screenTextures at the same index as screenBitmaps. Updating
		    // lastRenderTime here makes the next frameDelta start from this upload.
		    screenTextures.add(texture);
		    loadedCount = loadedCount + 1;
		    lastRenderTime = SystemClock.elapsedRealtime();
	       }
	      }
	     }
	   }
	  }
	 }

	 return;
	}    
 }

 /**
  * Each frame closes 30% of the gap on all three axes, so going from 0 to 10 gives 3, then 5.1,
  * then 6.57, until interpolate snaps it. While any axis differs, it asks for another frame.
  */
 private final void updateRotation()
 {
	if (targetRotX != currentRotX || targetRotY != currentRotY || targetRotZ != currentRotZ) {
		currentRotX = interpolate(currentRotX, targetRotX, 0.3F);
		currentRotY = interpolate(currentRotY, targetRotY, 0.3F);
		currentRotZ = interpolate(currentRotZ, targetRotZ, 0.3F);
		requestRender();
	}
 }

 /**
  * setScreenListener must be called first, because the listener is called without a null check and
  * gets the same index twice.
  */
 public void setPageIndex(int index)
 {
  pageIndex = index;
  screenListener.onPositionChanged(pageIndex, pageIndex);
 }

 public void setScreenCount(int count)
 {
  // updateTextures also overwrites pageCount after each add or removal.
  pageCount = count;
 }

 public void setScreenListener(PositionListener listener)
 {
  screenListener = listener;
 }
 
 /**
  * Each state resets its own timing before it becomes current, and the method always returns true.
  */
 protected boolean changeState(EState state)
 {
  requestRender();
  switch(state) { 
  case ESTART:
  {
   startState.resetStartTime();
   currentState = startState;
   break;
  }
  
  case EROUND:
  {
   roundState.resetState();
   currentState = roundState;
   break;
  }
  
  case EBACK:
  {
	   backState.resetStartTime();
	   backState.loadCurrentBitmap();
	   currentState = backState;
	   ((TextureSwitchActivity)mContext).getHandler().sendEmptyMessage(2);
	   break;
  }
    
 }
   return true;
 }
  
 /**
  * Sends the current pageIndex and a fade flag of 1, then finishes the activity, so mContext must
  * be an Activity.
  */
 public void returnToPageManager()
 {
  isFinishing = true;
  Intent intent = new Intent("com.dorvovo.launcher.finish.pagemanager");
  Bundle bundle = new Bundle();
  bundle.putInt("pageIndex", pageIndex);
  bundle.putInt("WITH_FADE_EFFECT", 1);
  intent.putExtras(bundle);
  ((Activity)mContext).sendBroadcast(intent);
  ((Activity)mContext).finish();
 }
 
 public void requestExit()
 {
  // Flags the current renderer and marks textures dirty, then asks for a frame so the change is
  // drawn.
  currentState.enabled = true;
  texturesDirty = true;
  requestRender();
 }
 
 public int getPageIndex()
 {
  return pageIndex;
 }
 
 public void broadcastScreenChange(int from, int to)
 {
  Intent intent = new Intent("com.dorvovo.launcher.intent_change_screen"); 
  // Receivers read the pair from this extra as an int array, with the source screen first and the
  // target second.
  int info[] = { from, to };
  intent.putExtra("com.dorvovo.launcher.intent_change_screen.info", info);
  mContext.sendBroadcast(intent);
 }

 public void setRenderingEnabled(boolean enabled)
 {
  renderingEnabled = enabled;
  if(renderingEnabled) {
   requestRender();
  }
 }

 public void onDrawFrame(GL10 gl10)
 {
  super.onDrawFrame(gl10);
  updateTextures();
  long now = SystemClock.elapsedRealtime();
  // Caps a stall, so a 200 ms gap counts as 50.
  frameDelta = now - lastRenderTime;
  if(frameDelta > 50L) {
   frameDelta = 50L;
  } 
  lastRenderTime = now;
  // Input is handled before drawing, so this frame already shows its effect.
  dispatchTouchEvents();
  dispatchKeyEvents();
  updateRotation();
  // Landscape draws through drawOverlay, and every other orientation through drawFrame.
  if(currentState != null)
   if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
    currentState.drawOverlay(gl10);
   } else {
    currentState.drawFrame(gl10);
   }
 }

 public boolean onKeyDown(int keyCode, KeyEvent keyevent)
 {
  boolean handled = true;
  // Returns false before GL exists or for keys other than center, enter, up and down. A key is
  // queued only while the queue holds at most 6, so it holds up to 7. Beyond that the key is
  // dropped but still reported as handled.
  if(mGL == null)
  {
   handled = false;
  } else if(keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
          && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
  {
   handled = false;
  } else if(keyEvents.size() <= 6) {
   synchronized(keyEvents)
   {
    keyEvents.addLast(Integer.valueOf(keyCode));
    requestRender();
   }
  }
  return handled;
 }

 public void onPause()
 {
  super.onPause();
  // Stops tilt updates while paused, and onResume registers them again.
  sensorManager.unregisterListener(orientationListener);
 }

 public void onResume()
 {
  super.onResume();
  requestRender();
  // Devices without an accelerometer get no tilt updates.
  Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
  if(sensor != null) {
   sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
  }
 }
 
 public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
 {
  Log.d("Launcher.RotateTexturesView", "onSurfaceCreated");
  super.onSurfaceCreated(gl10, eglconfig);
  // A new surface starts the upload again from index 0 and turns on the per-frame loading.
  renderingEnabled = true;
  loadedCount = 0;
  
  // Broadcasts the cache-screen action so that screen bitmaps get supplied again for the new
  // surface.
  Intent intent = new Intent("com.dorvovo.launcher.cachescreen");
  mContext.sendBroadcast(intent); 
 }

 public boolean onTouchEvent(MotionEvent motionevent)
 {
	 // Only ACTION_MOVE events are dropped when more than 6 are queued; other actions are always
	 // queued. Returns false until GL exists.
	 boolean handled = true;
  if(mGL != null) {
  	// Drop move events while the queue is backed up.
  	if (touchEvents.size() > 6 && motionevent.getAction() == MotionEvent.ACTION_MOVE) 
  		return handled;
  	else {
   synchronized(touchEvents)
   {
    // Queues a copy, because the system may reuse the original event after this call returns.
    MotionEvent eventCopy = MotionEvent.obtain(motionevent);
	touchEvents.addLast(eventCopy);
	
    requestRender();
   }
   return handled;  
  }
  }
    handled = false;
  return handled;
 }
 
 public void surfaceDestroyed(SurfaceHolder surfaceholder)
 {
  // Releases these textures and recycles previousBitmap before the superclass tears down the
  // surface.
  if (backgroundTexture != null) {
    backgroundTexture.release();
    backgroundTexture = null;
  }	 
  if (previousTexture != null) {
	   previousTexture.release();
	   previousTexture = null;
  }
  if (previousBitmap != null) {
	   previousBitmap.recycle();
	   previousBitmap = null;
  }
  super.surfaceDestroyed(surfaceholder);
 }
}
