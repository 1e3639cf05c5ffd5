/*
 * Animates a set of page textures from a stacked start position into a ring (drawFrame) or a
 * spiral (drawOverlay), driven by the time elapsed since startTime. Both draw methods share
 * initialized, startTime and frameCount: the first call that finds loaded textures starts the
 * timeline and sets rotationSpeed from pageIndex, and the other method then reuses that start. On
 * each frame with loaded textures, the items are ordered by the cosine of their ring angle, placed
 * according to the current phase of the hold, transition, settle and finish timeline, shaded by
 * angle and drawn. Once the timeline has passed and every page is loaded, the view is switched to
 * EROUND.
 */
package com.dorvovo.launcher;

import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;


class RotateTexturesRenderer2 extends TextureTouchHandler

{

	final RotateTexturesView rotateView;
	long startTime = 0;
	/**
	 * Phase lengths in milliseconds, matching SystemClock.elapsedRealtime; the phases run hold,
	 * transition, settle, finish, so with these values the timeline ends 660 ms after startTime.
	 */
	long transitionDuration = 120;
	long finishDuration = 120;
	long holdDuration = 300;
	long settleDuration = 120;
	
	public RotateTexturesRenderer2(final RotateTexturesView view)
	{
		super(view);
		rotateView = view;
		resetStartTime();
	}

	/**
	 * Shared by drawFrame and drawOverlay, so only the first of them to see textures resets
	 * startTime and the starting rotation.
	 */
	boolean initialized = false;
	long frameCount = 0;
	@Override
	public void drawFrame(GL10 gl)
	{
		rotateView.requestRender();
	        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
	        gl.glMatrixMode(GL11.GL_MODELVIEW);
	        gl.glLoadIdentity();

	        // The eye is the base camera position offset by the current rotation values, always
	        // looking at the origin with +Y as up.
	        float camX = rotateView.cameraX + ( (rotateView.currentRotX) );
	        float camY = rotateView.cameraY + ( (rotateView.currentRotY) );
	        float camZ = rotateView.cameraZ + ( (rotateView.currentRotZ) );
			
			GLU.gluLookAt(gl, camX, camY, camZ,  0, 0, 0, 0, 1, 0);

	        
	        
			int itemCnt = rotateView.screenTextures.size();
			if ( itemCnt > 0)
			{
				if (!initialized) { resetStartTime(); 
				// pageCount must be nonzero here, since 360 / pageCount is integer division and
				// throws ArithmeticException on zero. For example, 4 pages at pageIndex 1 give
				// -90, which the next line wraps to 270; with 7 pages the step truncates to 51°.
				rotateView.rotationSpeed = -(360 / rotateView.pageCount) * rotateView.pageIndex;
				
	   	        if ( rotateView.rotationSpeed < 0) rotateView.rotationSpeed += 360.0f;
	   	        if ( rotateView.rotationSpeed > 360.0f) rotateView.rotationSpeed -= 360.0f;
				initialized = true; }
				long tNow = SystemClock.elapsedRealtime();
				
					// if we're done with transition, go back to normal mode
				if ( startTime+holdDuration+transitionDuration+settleDuration + finishDuration - tNow < 0 )
				{
					
					// Runs on every frame after the timeline ends, but the state only changes once
					// all pageCount items are loaded.
					if ( itemCnt == rotateView.pageCount)
					{
						rotateView.changeState(RotateTexturesView.EState.EROUND);
					}							
				}

				
				
				// This is sized by pageCount, not by the loaded list. Indices past the list fall
				// back to previousTexture below.
				int idxDrawOrder[] = new int[rotateView.pageCount]; // draw order - needs to be sorted based on cos values
				
				// Exchange sort by ascending cos of each item's angle, which is ascending trZ, so
				// items with smaller z are drawn first.
				for(int i=0;i<rotateView.pageCount;i++) idxDrawOrder[i] = i;

				for(int i=0; i<rotateView.pageCount; i++)
				{
					for(int j=i+1; j<rotateView.pageCount; j++)
					{
				        float zA = (float)Math.cos(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * idxDrawOrder[i])) / 180.0);
				        float zB = (float)Math.cos(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * idxDrawOrder[j])) / 180.0);
						if ( zB < zA)
						{
							int tmp = idxDrawOrder[i];
							idxDrawOrder[i] = idxDrawOrder[j];
							idxDrawOrder[j] = tmp;
						}
					}
				}
				 
				
			for(int iIdx=0;iIdx<rotateView.pageCount;iIdx++)
			{
				
				int i = idxDrawOrder[iIdx];
				
				 // The push and pop around each item keep one item's translation and rotation from
				 // carrying into the next.
				 gl.glPushMatrix();

			        // The ring angle is rotationSpeed + 360/pageCount*i degrees. For example, 4
			        // items with i = 1 and rotationSpeed 0 give 90°, so trX = mRadius and trZ ≈ 0.
			        float trX = rotateView.mRadius *  (float)Math.sin(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) / 180.0);
			        float trZ = rotateView.mRadius *  (float)Math.cos(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) / 180.0);

		            double sagAngle = Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * i) + rotateView.itemYaw) / 180.0;
		            float sagFactor = rotateView.sagHeight * (float)Math.sin(sagAngle / 2);
		           
		            // This equals sagHeight*sin²(sagAngle/2). It is 0 when sagAngle is 0 and sagHeight when sagAngle is
		            // 180°.
		            float trY =  (float)Math.sin(sagAngle / 2) * sagFactor;
				// During the hold every item sits at the same point, so the pages appear stacked.
				if (  startTime+holdDuration- tNow> 0)
				{
					gl.glTranslatef( 0.0f, (-rotateView.sagHeight / 2.0f), rotateView.mRadius );
				
				} else if (startTime+holdDuration+transitionDuration- tNow> 0)
				{
					// timeFactor runs from 1 down to 0 over the transition; 30 ms in, it is 90/120
					// = 0.75, so y and z have moved 25% of the way from the stack to the ring.
					float timeFactor = (float)((float)(startTime+holdDuration+transitionDuration- tNow) / (float)transitionDuration);
					
		            gl.glTranslatef( 0.0f, 
		            		(trY * (1.0f - timeFactor)) + ((-rotateView.sagHeight / 2.0f)), 
		            		(((trZ-rotateView.mRadius) * (1.0f-timeFactor)) + (rotateView.mRadius))     
		            		);
				

				} else if ( startTime + holdDuration + transitionDuration+settleDuration - tNow > 0 )
				{
		            gl.glTranslatef( 0.0f, 
		            		( trY) + (-rotateView.sagHeight / 2.0f), 
		            		( trZ)      
		            		);
					
				} else 
				{
					// In the finish phase only x still changes, growing from 0 to trX; the clamp
					// keeps x at trX once the timeline has passed instead of overshooting.
					float timeFactor = (float)((float)(startTime+holdDuration+transitionDuration+settleDuration+finishDuration- tNow) / (float)finishDuration);
					if (timeFactor < 0.0f) timeFactor = 0.0f; 
		            gl.glTranslatef( (trX * (1.0f-timeFactor)), 
		            		(trY) + (-rotateView.sagHeight / 2.0f), 
		            		(trZ)      
		            		);
					
				}
	            // Applied after the translation, so each item turns about its own vertical axis by
	            // itemYaw.
	            gl.glRotatef(rotateView.itemYaw, 0.0f, 1.0f, 0.0f);

	            
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // brightness and alpha fade with distance from the front position
            float shade = 0.4f + ( 0.6f * (float)( Math.abs((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) % 360 - 180.0f) / 180.0f) );
            
            // Under GL_MODULATE this darkens and fades the texture. At ring angle 0, shade is 1.0;
            // at 180° it is 0.4.
            gl.glColor4f(shade, shade, shade, shade);
 
            if((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) %  360 < 20) {}
			else if ((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) %  360 > 340) {}

			if ( i < rotateView.screenTextures.size() ) rotateView.screenTextures.get(i).draw();
                else if ( rotateView.previousTexture != null ) rotateView.previousTexture.draw();
            
			gl.glDisable(GL10.GL_BLEND);


			// Restores an opaque white colour so the shade set for this item does not tint the
			// next one.
			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
			gl.glPopMatrix();

			}
		}  
		if ( frameCount < 3) {frameCount++; }
				
	}

	/**
	 * Returns true for every key code without acting on it.
	 */
	@Override
	public boolean onKey(final int keyCode)
	{
		return true;
	}

        @Override
        public void drawOverlay(GL10 gl)
        {
		// Same camera, start-up and draw-order steps as drawFrame; only the per-item placement
		// differs, and no itemYaw rotation is applied.
		rotateView.requestRender();
	        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
	        gl.glMatrixMode(GL11.GL_MODELVIEW);
	        gl.glLoadIdentity();

	        float camX = rotateView.cameraX + ( (rotateView.currentRotX) );
	        float camY = rotateView.cameraY + ( (rotateView.currentRotY) );
	        float camZ = rotateView.cameraZ + ( (rotateView.currentRotZ) );
			
			GLU.gluLookAt(gl, camX, camY, camZ,  0, 0, 0, 0, 1, 0);

			int itemCnt = rotateView.screenTextures.size();
			if ( itemCnt > 0)
			{
				if (!initialized) { resetStartTime(); 
				rotateView.rotationSpeed = -(360 / rotateView.pageCount) * rotateView.pageIndex;
				
	   	        if ( rotateView.rotationSpeed < 0) rotateView.rotationSpeed += 360.0f;
	   	        if ( rotateView.rotationSpeed > 360.0f) rotateView.rotationSpeed -= 360.0f;
				initialized = true; }
				long tNow = SystemClock.elapsedRealtime();
				
					// if we're done with transition, go back to normal mode
				if ( startTime+holdDuration+transitionDuration+settleDuration + finishDuration - tNow < 0 )
				{
					if ( itemCnt == rotateView.pageCount)
					{
						rotateView.changeState(RotateTexturesView.EState.EROUND);
					}							
				}

				int idxDrawOrder[] = new int[rotateView.pageCount]; // draw order - needs to be sorted based on cos values
				
				for(int i=0;i<rotateView.pageCount;i++) idxDrawOrder[i] = i;

				for(int i=0; i<rotateView.pageCount; i++)
				{
					for(int j=i+1; j<rotateView.pageCount; j++)
					{
				        float zA = (float)Math.cos(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * idxDrawOrder[i])) / 180.0);
				        float zB = (float)Math.cos(Math.PI * (rotateView.rotationSpeed + (360 / rotateView.pageCount * idxDrawOrder[j])) / 180.0);
						if ( zB < zA)
						{
							int tmp = idxDrawOrder[i];
							idxDrawOrder[i] = idxDrawOrder[j];
							idxDrawOrder[j] = tmp;
						}
					}
				}

			for(int iIdx=0;iIdx<rotateView.pageCount;iIdx++)
			{
				int i = idxDrawOrder[iIdx];
				
				 gl.glPushMatrix();

				// Ring angle shifted back by 10° and wrapped into 0..360. For example, 4 pages, i
				// = 1, rotationSpeed 0 gives (90 + 350) % 360 = 80, so halfAngle is 40; an angle
				// of 270 gives halfAngle 315.
				float angle = (360 / rotateView.pageCount * i + rotateView.rotationSpeed + 360.0f - 10.0f) % 360.0f;
				// first half of the circle maps to 0..90 degrees, second half to 270..360 degrees
				float halfAngle;
				if (angle <= 180.0f) halfAngle = angle / 2.0f;
				else halfAngle = (angle - 180.0f) / 2.0f + 270.0f;

			        // The 2 × spiralRadius cosine term dominates near halfAngle 0, where trX is 2
			        // × spiralRadius.
			        float trX = rotateView.spiralRadius * (float)Math.sin(halfAngle * Math.PI / 180.0)
			        		+ 2.0f * rotateView.spiralRadius * (float)Math.cos(halfAngle * Math.PI / 180.0);
			        // The wrapped angle is mapped linearly onto -spiralHeight..+spiralHeight, so
			        // an item's height follows its place around the circle.
			        float trY = (360 / rotateView.pageCount * i + rotateView.rotationSpeed + 180.0f - 10.0f) % 360.0f / 360.0f * rotateView.spiralHeight * 2.0f - rotateView.spiralHeight;
			        // Zero at halfAngle 0, falling to -spiralDepth at 90° or 270°.
			        float trZ = (float)Math.cos(halfAngle * Math.PI / 180.0) * rotateView.spiralDepth - rotateView.spiralDepth;

				if (  startTime+holdDuration- tNow> 0)
				{
					gl.glTranslatef( (-rotateView.sagHeight / 2.0f), 0.0f, rotateView.mRadius );
				} else 
				{
					// After the hold there is a single 360 ms ramp instead of separate phases; 180
					// ms after the hold, timeFactor is 0.5 and each item is halfway to its spiral
					// position.
					float timeFactor = (float)((float)(startTime+holdDuration+transitionDuration+settleDuration+finishDuration- tNow) / (float)(transitionDuration+settleDuration+finishDuration));
					if (timeFactor < 0.0f) timeFactor = 0.0f; 
		            gl.glTranslatef( (trX * (1.0f-timeFactor)), 
		            		(trY * (1.0f-timeFactor)), 
		            		(trZ * (1.0f-timeFactor))      
		            		);
				}

            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // brightness and alpha fade with distance from the front position
            float shade = 0.4f + ( 0.6f * (float)( Math.abs((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) % 360 - 180.0f) / 180.0f) );
            
            // At a ring angle of 90° the shade is 0.4 + 0.6 × 90/180 = 0.7.
            gl.glColor4f(shade, shade, shade, shade);
 
            if((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) %  360 < 20) {}
			else if ((rotateView.rotationSpeed + (360 / rotateView.pageCount * i)) %  360 > 340) {}

			if ( i < rotateView.screenTextures.size() ) rotateView.screenTextures.get(i).draw();
                else if ( rotateView.previousTexture != null ) rotateView.previousTexture.draw();
            
			gl.glDisable(GL10.GL_BLEND);

			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
			gl.glPopMatrix();

			}
		}  
		if ( frameCount < 3) {frameCount++; }
        }

        /**
         * Starts the timeline; called once from the constructor and again on the first frame that
         * has textures.
         */
        public void resetStartTime()
	{
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Accepts every touch event without acting on it.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		return true;
	}
}
