/*
 * Simulates and draws one fish of a chosen kind. Each frame it renders the tail, body, fin and
 * either a bone or a head and jaw into an offscreen bitmap. That bitmap is then drawn onto the
 * target canvas with a matrix for position, mirroring and size. The constructor must run
 * LoadProperties, then LoadGraphics, then SetGlobalProperties, since each step reads what the one
 * before it produced. SetBehaviour switches states by filling three tween managers: part loops and
 * timed callbacks, whole-fish movement, and the blink and explosion. PrepareDraw advances them,
 * and CrashTest lets one fish eat or scare another.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.Tweenable;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

public class Fish extends TweenableObject implements Tweenable {
	//public Id of object
	public int ID=0;
	//Option values for appearance
	public boolean OPTION_PLAYSOUNDS=true;
	/**
	 * Both fish must have this set for CrashTest to do anything. It is cleared on the prey when it
	 * is eaten, and during the blink of BEHAVIOUR_CF_EATEN.
	 */
	public boolean OPTION_CANCRASHTEST=true;
	/**
	 * Compared with an eater's OPTION_LOCALSCALE in CrashTest and with EnergyLevel in onDraw. The
	 * eater must be strictly greater: at 0.3 the first kind beats yellow (0) but not blue (0.35).
	 */
	public float OPTION_CANBEEATENLEVEL=0;
	public int OPTION_POINTS=0;
	/**
	 * Becomes true 3000 ms after BEHAVIOUR_EATEN starts, through a callback on tweenManager.
	 */
	public boolean OPTION_CANBEREMOVED=false;
	/**
	 * Global scales multiply every part offset from LoadProperties; the X scale also multiplies
	 * the inner crash radius.
	 */
	public float OPTION_GLOBALSCALE_X=1;
	public float OPTION_GLOBALSCALE_Y=1;
	/**
	 * Area used for the spawn position and for every random target.
	 */
	public float OPTION_WIDTH=0;
	public float OPTION_HEIGHT=0;
	/**
	 * Per-kind size factor that multiplies the drawing scale in onDraw and both crash radii in
	 * CrashTest.
	 */
	public float OPTION_LOCALSCALE=1;
	
	//Properties
	public static final int ID_CRAZYFISH=0;
	public static final int ID_YELLOWFISH=1;
	public static final int ID_BLUEFISH=2;
	public static final int ID_REDFISH=3;
	public static final int ID_GREENFISH=4;
	public static final int ID_SHARK=5;
	
	/**
	 * Duration in ms of the horizontal flip when the fish turns; set to 150 in
	 * SetGlobalProperties.
	 */
	private int FISH_TURNAROUNDTIME;
	/**
	 * Milliseconds per pixel of travel before the 0.8 factor in SetTarget, so a larger value means
	 * a slower fish.
	 */
	private int FISH_TARGETSPEED;
	private float FISH_CRASHRADIUS_OUTER;
	private float FISH_CRASHRADIUS_INNER;

	private TweenableBitmap FishBone;
	private TweenableBitmap Explosion;
	
	public float x_center;
	public float y_center;
	public float width;
	public float height;

	public static final int NUMBEROFFISHES=5;
	
	/**
	 * Current swim destination; starts at 0,0, which matters for the distance check in SetTarget
	 * on the first call.
	 */
	public float x_target=0;
	public float y_target=0;
	
	/**
	 * Bitmap filtering smooths the scaled Full image; its alpha is copied from the tweened alpha
	 * on each onDraw.
	 */
	Paint fullPaint;
	
	//Animations
	private TweenManager tweenManager;
	private TweenManager fullTweenManager;
	private TweenManager CFEatenTweenManager;
	private TweenGroup tweenGroup;
	
	//Body Parts
	private TweenableBitmap Body;
	private TweenableBitmap Body_MouthOpened;
	private TweenableBitmap Body_MouthClosed;
	private TweenableBitmap Fin;
	private TweenableBitmap Tail;
	private TweenableBitmap Jaw;
	private TweenableBitmap Head;
	
	/**
	 * The x and y fields are part offsets inside Full before global scaling; the p fields are
	 * pivot arguments passed to the rotation and scale tweens.
	 */
	private float fin_x; private float fin_y; private float fin_px; private float fin_py;
	private float tail_x; private float tail_y;
	private float body_x=0; private float body_y=0;
	private float jaw_x; private float jaw_y; private float jaw_px; private float jaw_py;
	private float head_x; private float head_y; private float head_px; private float head_py;
	private int fish_body_id; private int fish_mouth_closed_id; private int fish_mouth_opened_id; private int fish_fin_id; private int fish_tail_id; private int fish_jaw_id; private int fish_head_id; private int fish_id;
	
	/**
	 * Blank offscreen bitmap the size of the kind's fish_id image; drawCanvas paints the parts
	 * into it each frame.
	 */
	private Bitmap Full;
	private Canvas drawCanvas;
	BitmapLoader Graphics;
	
	SoundEffects soundEffects;
	
	public static final int BEHAVIOUR_NORMAL=0;
	public static final int BEHAVIOUR_SWIMTOTARGET=1;
	public static final int BEHAVIOUR_EAT=2;
	public static final int BEHAVIOUR_EATEN=3;
	public static final int BEHAVIOUR_CF_EATEN=4;
	
	/**
	 * Reused each frame; onDraw resets it before building the transform.
	 */
	private Matrix matrix = new Matrix();
	
	private Context context;
	
	/**
	 * Spawns just off screen, with x at -100 or OPTION_WIDTH+100, each with chance one half, and a
	 * random y. It then starts a swim toward a random point and the looping part animations.
	 */
	public Fish(Context context,int ID,float scale_x, float scale_y,float width,float height,BitmapLoader Graphics){
		this.context=context;
		this.ID=ID;
		
		//Init managers
		tweenManager = new TweenManager();
		fullTweenManager = new TweenManager();
		CFEatenTweenManager = new TweenManager();
		tweenGroup = new TweenGroup();
		
		OPTION_GLOBALSCALE_X=scale_x;
		OPTION_GLOBALSCALE_Y=scale_y;
		OPTION_HEIGHT=height;
		OPTION_WIDTH=width;

		this.Graphics=Graphics;
		
		if (Math.random()<0.5) {
			x=-100;
		} else {
			x=OPTION_WIDTH+100;
		}
		y=(float) (Math.random()*OPTION_HEIGHT);
		
		// Fills the resource ids and offsets that LoadGraphics and SetGlobalProperties read, so it
		// has to come first.
		LoadProperties(ID);
		LoadGraphics();
		SetGlobalProperties();
		
		// Only this kind gets sound; BEHAVIOUR_EAT plays sound only for this kind.
		if (this.ID==ID_CRAZYFISH) {
			soundEffects=new SoundEffects(context);
		}
		
		//Behaviour
		SetTarget((float) (Math.random()*OPTION_WIDTH), (float) (Math.random()*OPTION_HEIGHT));
		// SetTarget above already started the move tween on fullTweenManager; this adds the fin,
		// tail, head, jaw and mouth loops on tweenManager.
		SetBehaviour(BEHAVIOUR_NORMAL,new float[]{0});

		fullPaint = new Paint();
		fullPaint.setFilterBitmap(true);
	}

	public void SetPlaySounds(boolean PlaySounds) {
		OPTION_PLAYSOUNDS=PlaySounds;
	}
	
	/**
	 * Needs LoadProperties to have set the ids. Builds one bitmap wrapper per part, and Full as an
	 * empty bitmap matching the size and config of the whole-fish image.
	 */
	public void LoadGraphics() {
		//CreateCanvas
		Bitmap temp=Graphics.GetEntry(fish_id);
		Full = Bitmap.createBitmap(temp.getWidth(),temp.getHeight(), temp.getConfig());
		drawCanvas = new Canvas(Full);
		
		//Animated parts
		Fin=new TweenableBitmap(context,Graphics.GetEntry(fish_fin_id));
		Tail=new TweenableBitmap(context,Graphics.GetEntry(fish_tail_id));
		// Overlays onDraw shows above prey during a game, telling whether the player can eat it.
		CanBeEaten=new TweenableBitmap(context,Graphics.GetEntry(R.drawable.overlay_eat));
		CanNotBeEaten=new TweenableBitmap(context,Graphics.GetEntry(R.drawable.overlay_noeat));
		
		// These two kinds draw one body with a separate head and jaw. The other kinds alternate
		// two body images and keep a hidden bone for BEHAVIOUR_EATEN.
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
			Body=new TweenableBitmap(context,Graphics.GetEntry(fish_body_id));	
		} else {
			Body_MouthClosed=new TweenableBitmap(context,Graphics.GetEntry(fish_mouth_closed_id));
			Body_MouthOpened=new TweenableBitmap(context,Graphics.GetEntry(fish_mouth_opened_id));
			Body=Body_MouthClosed;
			
			FishBone=new TweenableBitmap(context,Graphics.GetEntry(R.drawable.fishbone));
			FishBone.Visible=false;
		}
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
			Head=new TweenableBitmap(context,Graphics.GetEntry(fish_head_id));
			Jaw=new TweenableBitmap(context,Graphics.GetEntry(fish_jaw_id));
		}
		// Only this kind has the explosion used by BEHAVIOUR_CF_EATEN.
		if (this.ID==ID_CRAZYFISH) {
			Explosion=new TweenableBitmap(context,Graphics.GetEntry(R.drawable.explosion));
			Explosion.Visible=false;
		}
	}
	

	/**
	 * Measures the centre distance and returns true only on inner overlap, even when this fish is
	 * too small to eat. Example at global scale 1: inner radii 100*0.3=30 and 40*1=40 sum to 70.
	 * At r<70 the prey stops crash-testing and this fish starts BEHAVIOUR_EAT. Within the outer
	 * sum of 140, an edible prey flees and the hunter may chase.
	 */
	public boolean CrashTest(Fish fish,boolean GameIsActive) {
		if (fish.OPTION_CANCRASHTEST && OPTION_CANCRASHTEST) {
			double r = Math.sqrt(Math.pow(this.x - fish.x, 2) + Math.pow(this.y - fish.y, 2));
			if (r<FISH_CRASHRADIUS_INNER* this.OPTION_LOCALSCALE + fish.FISH_CRASHRADIUS_INNER* fish.OPTION_LOCALSCALE) {
				if (this.OPTION_LOCALSCALE>fish.OPTION_CANBEEATENLEVEL) {
					fish.OPTION_CANCRASHTEST=false;
					SetBehaviour(Fish.BEHAVIOUR_EAT,new float[]{0});
				}
				return true;
			}
			if (r<FISH_CRASHRADIUS_OUTER*this.OPTION_LOCALSCALE + fish.FISH_CRASHRADIUS_OUTER*fish.OPTION_LOCALSCALE) {
				if (this.OPTION_LOCALSCALE>fish.OPTION_CANBEEATENLEVEL) {

						// The fleeing prey picks a random x on its own side of the hunter, within
						// the screen width, and takes the hunter's target y.
						if (fish.x<this.x) {
							//Flees to left
							fish.SetTarget((float) (fish.x*Math.random()), this.y_target);
						} else {
							//Flees to right
							fish.SetTarget((float) (fish.x+(OPTION_WIDTH-fish.x)*Math.random()), this.y_target);
						}
					
						// Outside a game the hunter heads for the prey's current position.
						if (GameIsActive==false) {
							SetTarget(fish.x,fish.y);
						}
				}

			}

		} 
		return false;
	}
	
    /**
     * For the first kind, a new point within squared distance 1000 (about 31.6 px) of the current
     * target is ignored, so small changes don't restart the swim. Other kinds always take the new
     * target.
     */
    public void SetTarget(float x_target,float y_target) {
    	boolean SetNewTarget=true;
    	if (ID==ID_CRAZYFISH) {
    		if (Math.pow(x_target-this.x_target, 2)+Math.pow(y_target-this.y_target, 2)>1000) {
    			SetNewTarget=true;
    		} else {
    			SetNewTarget=false;
    		}
    	}
    	if (SetNewTarget) {
	    	this.x_target=x_target;
	    	this.y_target=y_target;
			
			//..And swim in that direction
			
			float newscale;
			// A scale of -1 mirrors the bitmap horizontally when the target lies to the right.
			if (x_target>x) {
				newscale=-1;
			} else {
				newscale=1;
			}
			// Travel time grows with distance: yellow speed 18 over 100 px gives 0.8*18*100 = 1440
			// ms.
			float time=(float) (0.8f*FISH_TARGETSPEED*Math.sqrt(Math.pow(x-x_target, 2) + Math.pow(y-y_target, 2)));
			SetBehaviour(BEHAVIOUR_SWIMTOTARGET,new float[]{newscale,time});
    	}
    }
    
    /**
     * Advances all three managers once; PrepareDraw calls it at the start of each frame.
     */
    public void update() {
    	tweenManager.update();
    	fullTweenManager.update();
    	CFEatenTweenManager.update();
    }
    
    private TweenableBitmap CanBeEaten;
    private TweenableBitmap CanNotBeEaten;
    
    /**
     * args is read only by BEHAVIOUR_SWIMTOTARGET, where args[0] is the target horizontal scale
     * and args[1] the travel time in ms. BEHAVIOUR_NORMAL adds loops without clearing
     * tweenManager; BEHAVIOUR_EAT clears it before its callback returns here.
     */
    public void SetBehaviour(int behaviour,float[] args) {
    	switch (behaviour) {
    	case BEHAVIOUR_NORMAL:
    		// Each fin cycle lasts time+2*time+time = 1000 ms.
    		int time=250;
    		
    		// Each looping animation is packed into a new group before it is added to tweenManager,
    		// since a manager runs the group object itself: packing one group again would leave
    		// only the last animation running.
    		tweenGroup = new TweenGroup().pack(Tween.from(Fin,ROTATIONXY,time,Quad.INOUT).target(0,0,fin_px,fin_py),
    						Tween.to(Fin,ROTATIONXY,time*2,Quad.INOUT).target(20,0,fin_px,fin_py),
    						Tween.to(Fin,ROTATIONXY,time,Quad.INOUT).target(0,0,fin_px,fin_py))
    						.sequence()
    						.repeat(-1,0)
    						.start();
    		tweenManager.add(tweenGroup);
    		
    		// The fin squeezes to half width on most kinds; the shark's fin squeezes to three
    		// quarters height.
    		float local_scale_x,local_scale_y;
    		if (ID!=ID_SHARK) {
    			local_scale_x=0.5f; local_scale_y=1.0f;
    		} else {
    			local_scale_x=1.0f; local_scale_y=0.75f;
    		}
    		
    		tweenGroup = new TweenGroup().pack(Tween.to(Fin,SCALEXY,time,Quad.INOUT).target(1.0f,1.0f,fin_px,fin_py),
					        Tween.to(Fin,SCALEXY,time*2,Quad.INOUT).target(local_scale_x,local_scale_y,fin_px,fin_py),
					        Tween.to(Fin,SCALEXY,time,Quad.INOUT).target(1.0f,1.0f,fin_px,fin_py))
					        .sequence()
					        .repeat(-1,0)
					        .start();
    		tweenManager.add(tweenGroup);
    		
    		// Tail skew pivots at the middle of its left edge. One step lasts 400 to 500 ms at
    		// random, so tails of different fish drift out of phase.
    		tweenGroup = new TweenGroup().pack(Tween.to(Tail,SKEWXY,400,Linear.INOUT).target(0,0,0,Tail.drawObject.getHeight()/2),
			        		Tween.to(Tail,SKEWXY,400,Linear.INOUT).target(0.2f,0,0,Tail.drawObject.getHeight()/2),
			        		Tween.to(Tail,SKEWXY,(int) (400+100*Math.random()),Linear.INOUT).target(0,0,0,Tail.drawObject.getHeight()/2),
			        		Tween.to(Tail,SKEWXY,400,Linear.INOUT).target(0,0.2f,0,Tail.drawObject.getHeight()/2),
			        		Tween.to(Tail,SKEWXY,400,Linear.INOUT).target(0,0,0,Tail.drawObject.getHeight()/2))
			        		.sequence()
			        		.repeat(-1,0)
			        		.start();
    		tweenManager.add(tweenGroup);
    		
    		// Head and jaw tilt in opposite directions, by 5 and -5, over a 1600 ms cycle.
    		if (ID==ID_CRAZYFISH || ID==ID_SHARK) {
    			tweenGroup = new TweenGroup().pack(Tween.to(Head,ROTATIONXY,400,Linear.INOUT).target(0,head_px,head_py),
		        				Tween.to(Head,ROTATIONXY,800,Linear.INOUT).target(5,head_px,head_py),
		        				Tween.to(Head,ROTATIONXY,400,Linear.INOUT).target(0,head_px,head_py))
		        				.sequence()
		        				.repeat(-1,0)
		        				.start();
    			tweenManager.add(tweenGroup);
    			
    			tweenGroup = new TweenGroup().pack(Tween.to(Jaw,ROTATIONXY,400,Linear.INOUT).target(0,jaw_px,jaw_py),
		        				Tween.to(Jaw,ROTATIONXY,800,Linear.INOUT).target(-5,jaw_px,jaw_py),
		        				Tween.to(Jaw,ROTATIONXY,400,Linear.INOUT).target(0,jaw_px,jaw_py))
		        				.sequence()
		        				.repeat(-1,0)
		        				.start();
    			tweenManager.add(tweenGroup);
    		}
    		
    		// Sweeps animation_index 0 to 1.99 and back over 2000 ms. PrepareDraw floors it, so 0
    		// shows the open mouth and 1 the closed one.
    		tweenGroup = new TweenGroup().pack(Tween.to(this,ANIMATIONINDEX,500,Linear.INOUT).target(0),
					        Tween.to(this,ANIMATIONINDEX,1000,Linear.INOUT).target(1.99f),
					        Tween.to(this,ANIMATIONINDEX,500,Linear.INOUT).target(0))
					        .sequence()
					        .repeat(-1,0)
					        .start();
		    
    		tweenManager.add(tweenGroup);
    		break;
    	case BEHAVIOUR_SWIMTOTARGET:
    		// Clearing first stops any earlier move or flip. The flip tweens scale_sx to args[0]
    		// around the centre pivot while the XY tween slows toward the target. The immediate
    		// update applies the first step before the next draw.
    		fullTweenManager.clear();
    		fullTweenManager.add(Tween.set(this, ALPHA).target(255).start());
    		fullTweenManager.add(Tween.to(this, SCALEXY, FISH_TURNAROUNDTIME, Linear.INOUT).target(args[0],scale_sy,scale_x,scale_y).start());
    		fullTweenManager.add(Tween.to(this, XY, (int) args[1], Quad.OUT).target(x_target,y_target).start());
    		fullTweenManager.update();
    		break;
    	case BEHAVIOUR_EAT:
    		// Sound plays only for the first kind; the burp is added on about one eat in five.
    		if (OPTION_PLAYSOUNDS==true && this.ID==ID_CRAZYFISH) { 
    			soundEffects.playSound(SoundEffects.SOUND_BONECRUSH); 
    			if (Math.random()<0.2) {
    				soundEffects.playSound(SoundEffects.SOUND_BURP, 1000); 
    			}
    		}
    		// Clearing stops the idle loops. The head snaps to 25 and the jaw to -25 and back
    		// within 200 ms, and the callback at 300 ms restores the loops.
    		tweenManager.clear();
    		tweenGroup = new TweenGroup().pack(Tween.to(Head,ROTATIONXY,0,Linear.INOUT).target(0,head_px,head_py),
					        Tween.to(Head,ROTATIONXY,100,Linear.INOUT).target(25,head_px,head_py),
					        Tween.to(Head,ROTATIONXY,100,Linear.INOUT).target(0,head_px,head_py))
					        .sequence()
					        .start();
    		tweenManager.add(tweenGroup);
    		tweenGroup = new TweenGroup().pack(Tween.to(Jaw,ROTATIONXY,0,Linear.INOUT).target(0,jaw_px,jaw_py),
			        Tween.to(Jaw,ROTATIONXY,100,Linear.INOUT).target(-25,jaw_px,jaw_py),
			        Tween.to(Jaw,ROTATIONXY,100,Linear.INOUT).target(0,jaw_px,jaw_py))
			        .sequence()
			        .start();
    		tweenManager.add(tweenGroup);
    		tweenManager.add(Tween.call(new TweenCallback() {
			    public void tweenEventOccured(Types type, Tween source) {
			        SetBehaviour(Fish.BEHAVIOUR_NORMAL,new float[]{0});
			    }
    		}).delay(300).start());
    		break;
    	case BEHAVIOUR_EATEN:
    		// Stops any swim, hides every body part and overlay, and shows only the bone. The bone
    		// sinks and fades while tweenManager keeps running so the removal callback still
    		// fires.
    		fullTweenManager.clear();
    		
    		Fin.Visible=false;
    		Tail.Visible=false;
    		Body.Visible=false;
    		Body_MouthOpened.Visible=false;
    		Body_MouthClosed.Visible=false;
    		
    		FishBone.Visible=true;
    		
    		CanBeEaten.Visible=false;
    		CanNotBeEaten.Visible=false;
    		
    		// Makes the bone half as wide as Full: a 200 px Full and a 50 px bone give 0.5*200/50
    		// = 2.
    		FishBone.scale_sx=0.5f*Full.getWidth()/FishBone.drawObject.getWidth(); //--> Size of fishbone
    		FishBone.scale_sy=FishBone.scale_sx;
    		
    		time=2500;
    		
    		fullTweenManager.add(Tween.set(this, ALPHA).target(255).start());
    		
    		// Sinks straight down over 2500 ms to 50 px below the bottom, keeping the current x.
    		fullTweenManager.add(Tween.to(this, XY,time,Linear.INOUT).target(x,OPTION_HEIGHT+50).start());
    		fullTweenManager.add(Tween.to(FishBone, ALPHA,time,Cubic.INOUT).target(50).start());
    		tweenManager.add(Tween.call(new TweenCallback() {
    			public void tweenEventOccured(Types type, Tween source) {
    					OPTION_CANBEREMOVED=true;
    			}

    		}).delay(time+500).start());
    		break;
		case BEHAVIOUR_CF_EATEN:
    		// Collisions are paused while the fish blinks between alpha 255 and 100 in 400 ms
    		// cycles. The callback at time*20 = 2000 ms re-enables them and hides the explosion.
    		CFEatenTweenManager.clear();
    		OPTION_CANCRASHTEST=false;
    		
    		time=100;
    		tweenGroup = new TweenGroup().pack(Tween.from(this,ALPHA,time,Quad.INOUT).target(255),
    				Tween.to(this,ALPHA,time*2,Quad.INOUT).target(100),
    				Tween.to(this,ALPHA,time,Quad.INOUT).target(255))
    				.sequence()
    				.repeat(5,0)
    				.start();
    		CFEatenTweenManager.add(tweenGroup);
    		
    		Explosion.Visible=true;
    		Explosion.alpha=255;
    		// The explosion starts at one tenth size, pivoting on its own centre.
    		Explosion.scale_sx=0.1f; Explosion.scale_x=Explosion.drawObject.getWidth()/2; Explosion.scale_sy=0.1f; Explosion.scale_y=Explosion.drawObject.getHeight()/2;
    		// Final width is twice the local scale times Full's width: scale 0.3, Full 200 px and
    		// image 400 px give 0.6*200/400 = 0.3, so 120 px.
    		float final_scale=(OPTION_LOCALSCALE*2)*this.Full.getWidth()/Explosion.drawObject.getWidth();
    		
    		int ExplosionTime=750;
    	
    		// The fade starts after 375 ms and runs 750 ms, while the bounce growth runs at once
    		// over 750 ms.
    		CFEatenTweenManager.add(Tween.to(Explosion, ALPHA,ExplosionTime,Linear.INOUT).target(0).delay(ExplosionTime/2).start());
    		CFEatenTweenManager.add(Tween.to(Explosion,SCALEXY,ExplosionTime,Bounce.OUT).target(final_scale,final_scale,Explosion.drawObject.getWidth()/2,Explosion.drawObject.getHeight()/2).start());
    		
    		CFEatenTweenManager.add(Tween.call(new TweenCallback() {
    			public void tweenEventOccured(Types type, Tween source) {
    				OPTION_CANCRASHTEST=true;
    				Explosion.Visible=false;
    			}

    		}).delay(time*20).start());
    		
			break;
		default:
			assert(false);
    	}
    }
    
	/**
	 * Repaints Full from scratch and picks a new target once the fish arrives. Parts are drawn
	 * back to front, so later ones cover earlier ones.
	 */
	public void PrepareDraw(float offset_x,float EnergyLevel,boolean GameIsActive) {
		update();
		//Draw to Canvas
		drawCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		Tail.onDraw(drawCanvas,0);
		
		//Mouth
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
		} else {
			// Only the two-body kinds swap mouth images, driven by the animation_index loop.
			if (Math.floor(animation_index)==0) {
				Body=Body_MouthOpened;
			} else {
				Body=Body_MouthClosed;
			}
		}
		Body.onDraw(drawCanvas,0);
		Fin.onDraw(drawCanvas,0);
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
		} else {
			FishBone.onDraw(drawCanvas,0);
		}
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
			Jaw.onDraw(drawCanvas,0);
			Head.onDraw(drawCanvas,0);
		}
		
		//Fish Behaviour: When at target choose new target
		if (this.ID!=ID_CRAZYFISH) {
			if (ReachedTarget()==true) {
				SetTarget((float) (OPTION_WIDTH*Math.random()),(float) (OPTION_HEIGHT*Math.random()));
			}
		} else {
			if (ReachedTarget()==true && !GameIsActive) {
				SetTarget((float) (OPTION_WIDTH*Math.random()),(float) (OPTION_HEIGHT*Math.random()));
			}
		}
	}
	
	/**
	 * Draws the explosion first so the fish covers it. The fish is then drawn centred on
	 * x+offset_x, y, and during a game an eat or no-eat marker appears above every fish but the
	 * first kind.
	 */
	public void onDraw(Canvas c,float offset_x,float EnergyLevel,boolean GameIsActive) {
		
		//Explosion:
		if (GameIsActive) {
			if (this.ID==ID_CRAZYFISH) {
				if (Explosion.Visible) {
					Explosion.x=x+offset_x-Explosion.drawObject.getWidth()/2;
					Explosion.y=y-Explosion.drawObject.getHeight()/2;
					Explosion.onDraw(c,0);
				}
			}
		}
		
		//Translate drawcanvas
		
		matrix.reset();
		// Scaling pivots on Full's centre, then the translation moves that pivot onto the fish
		// position. With a 200x100 Full, pivot 100,50 and x=300, the centre column maps to 100+200
		// = 300.
		matrix.setScale(scale_sx*OPTION_LOCALSCALE, scale_sy*OPTION_LOCALSCALE,scale_x,scale_y);
		matrix.postTranslate(x+offset_x-scale_x, y-scale_y);
		fullPaint.setAlpha((int) alpha);
		
		c.drawBitmap(Full, matrix, fullPaint);
		
		if (GameIsActive) {
			if (this.ID!=ID_CRAZYFISH) {
				if (EnergyLevel>OPTION_CANBEEATENLEVEL) {
					CanBeEaten.x=x+offset_x-CanBeEaten.drawObject.getWidth()/2;
					// The marker sits above the unscaled bitmap's top edge, by 0.8 of the marker's
					// own height.
					CanBeEaten.y=y-Full.getHeight()/2-CanBeEaten.drawObject.getHeight()*1.6f/2f;
					CanBeEaten.onDraw(c,0);
				} else {
					CanNotBeEaten.x=x+offset_x-CanNotBeEaten.drawObject.getWidth()/2;
					CanNotBeEaten.y=y-Full.getHeight()/2-CanNotBeEaten.drawObject.getHeight()*1.6f/2f;
					CanNotBeEaten.onDraw(c,0);
				}
			}
		}

	}
	
	/**
	 * Arrival means both axes are within 1 px of the target.
	 */
	public boolean ReachedTarget() {
		if (Math.abs(x-x_target)<1 && Math.abs(y-y_target)<1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Offsets are pixel positions in the source art times a per-kind ScaleFactor; for example, the
	 * first kind's fin at 320*0.2625 = 84. SetGlobalProperties multiplies them again by the global
	 * scale. Kinds without head or jaw leave those fields at zero.
	 */
	public void LoadProperties(int id) {
		float ScaleFactor;
		switch (id) {
		case ID_CRAZYFISH:
			//Properties
			OPTION_LOCALSCALE=0.3f;
			OPTION_POINTS=0;
			FISH_TARGETSPEED=3;
			
			ScaleFactor=0.2625f;
			//Body Properties
			fish_id=R.drawable.fish_0;
			//Fin Properties
			fish_fin_id=R.drawable.fish_0_fin;
			fin_x=320*ScaleFactor;
			fin_y=320*ScaleFactor;
			fin_px=0;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_0_tail;
			tail_x=450*ScaleFactor;
			tail_y=148*ScaleFactor;
			//Body Properties
			fish_body_id=R.drawable.fish_0_body;
			body_x=185*ScaleFactor;
			body_y=18*ScaleFactor;
			//Head Properties
			fish_head_id=R.drawable.fish_0_head;
			head_x=69*ScaleFactor;
			head_y=128*ScaleFactor;
			head_px=0.85f;
			head_py=1.0f;
			//Jaw Properties
			fish_jaw_id=R.drawable.fish_0_jaw;
			jaw_x=31*ScaleFactor;
			jaw_y=275*ScaleFactor;
			jaw_px=1.0f;
			jaw_py=0.5f;
			
			//Crash Properties
			FISH_CRASHRADIUS_INNER=100f;
			break;
		case ID_YELLOWFISH:
			//Properties
			OPTION_LOCALSCALE=1;
			OPTION_CANBEEATENLEVEL=0;
			OPTION_POINTS=25;
			FISH_TARGETSPEED=18;
			ScaleFactor=0.5f;
			//Body Properties
			fish_id=R.drawable.fish_1;
			//FinProperties
			fish_fin_id=R.drawable.fish_1_fin;
			fin_x=70*ScaleFactor;
			fin_y=70*ScaleFactor;
			fin_px=0;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_1_tail;
			tail_x=115*ScaleFactor;
			tail_y=28*ScaleFactor;
			//Body Properties
			fish_mouth_closed_id=R.drawable.fish_1_body_mouthclosed;
			fish_mouth_opened_id=R.drawable.fish_1_body_mouthopened;
			//CrashProperties
			FISH_CRASHRADIUS_INNER=40;
			break;
		case ID_BLUEFISH:
			//Properties
			OPTION_LOCALSCALE=1;
			OPTION_CANBEEATENLEVEL=0.35f;
			OPTION_POINTS=50;
			FISH_TARGETSPEED=15;
			ScaleFactor=0.3f;
			//Body Properties
			fish_id=R.drawable.fish_2;		
			//FinProperties
			fish_fin_id=R.drawable.fish_2_fin;
			fin_x=110*ScaleFactor;
			fin_y=155*ScaleFactor;
			fin_px=0;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_2_tail;
			tail_x=210*ScaleFactor;
			tail_y=88*ScaleFactor;
			//Body Properties
			fish_mouth_closed_id=R.drawable.fish_2_body_mouthclosed;
			fish_mouth_opened_id=R.drawable.fish_2_body_mouthopened;
			//CrashProperties
			FISH_CRASHRADIUS_INNER=45;
	
			break;
		case ID_REDFISH:
			OPTION_LOCALSCALE=1;
			OPTION_CANBEEATENLEVEL=0.5f;
			OPTION_POINTS=100;
			FISH_TARGETSPEED=11;
			ScaleFactor=1;
			//Body Properties
			fish_id=R.drawable.fish_5;
			//FinProperties
			fish_fin_id=R.drawable.fish_5_fin;
			fin_x=53*ScaleFactor;
			fin_y=43*ScaleFactor;
			fin_px=0.1f;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_5_tail;
			tail_x=147*ScaleFactor;
			tail_y=25*ScaleFactor;
			//Body Properties
			fish_mouth_closed_id=R.drawable.fish_5_body_mouthclosed;
			fish_mouth_opened_id=R.drawable.fish_5_body_mouthopened;
			//CrashProperties
			FISH_CRASHRADIUS_INNER=55f;
	
			break;
		case ID_GREENFISH:
			//Properties
			OPTION_LOCALSCALE=1;
			OPTION_CANBEEATENLEVEL=0.75f;
			OPTION_POINTS=150;
			FISH_TARGETSPEED=12;
			ScaleFactor=0.5f;
			//Body Properties
			fish_id=R.drawable.fish_3;
			//FinProperties
			fish_fin_id=R.drawable.fish_3_fin;
			fin_x=137*ScaleFactor;
			fin_y=147*ScaleFactor;
			fin_px=0;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_3_tail;
			tail_x=325*ScaleFactor;
			tail_y=48*ScaleFactor;
			//Body Properties
			fish_mouth_closed_id=R.drawable.fish_3_body;
			fish_mouth_opened_id=R.drawable.fish_3_body;
			//CrashProperties
			FISH_CRASHRADIUS_INNER=60f;
			break;
		case ID_SHARK:
			//Properties
			OPTION_LOCALSCALE=1;
			OPTION_CANBEEATENLEVEL=1.5f;
			OPTION_POINTS=0;
			FISH_TARGETSPEED=8;
			
			ScaleFactor=0.6f;
			//Body Properties
			fish_id=R.drawable.fish_4;
			//Fin Properties
			fish_fin_id=R.drawable.fish_4_fin;
			fin_x=305*ScaleFactor;
			fin_y=215*ScaleFactor;
			fin_px=0;
			fin_py=0;
			//Tail Properties
			fish_tail_id=R.drawable.fish_4_tail;
			tail_x=598*ScaleFactor;
			tail_y=50*ScaleFactor;
			//Body Properties
			fish_body_id=R.drawable.fish_4_body;
			body_x=70*ScaleFactor;
			body_y=0*ScaleFactor;
			//Head Properties
			fish_head_id=R.drawable.fish_4_head;
			head_x=5*ScaleFactor;
			head_y=110*ScaleFactor;
			head_px=0.85f;
			head_py=1.0f;
			//Jaw Properties
			fish_jaw_id=R.drawable.fish_4_jaw;
			jaw_x=75*ScaleFactor;
			jaw_y=205*ScaleFactor;
			jaw_px=1.0f;
			jaw_py=0.5f;
			
			//Crash Properties
			FISH_CRASHRADIUS_INNER=100f;
			break;
		default:
			assert(false);
		}
	}
	
	/**
	 * Sets the drawing pivot to Full's centre and derives crash radii and part positions from the
	 * screen scale. The inner radius is truncated to int: 45*0.7 = 31.5 gives 31, and the outer
	 * radius is twice that, 62.
	 */
	public void SetGlobalProperties() {
		
		x_center=this.Full.getWidth()/2;
		y_center=this.Full.getHeight()/2;
		
		scale_x=x_center;
		scale_y=y_center;
		
		FISH_CRASHRADIUS_INNER=(int) (FISH_CRASHRADIUS_INNER*OPTION_GLOBALSCALE_X);
		FISH_CRASHRADIUS_OUTER=2*FISH_CRASHRADIUS_INNER;
		FISH_TURNAROUNDTIME=150;
		
		Fin.x=fin_x*OPTION_GLOBALSCALE_X; Fin.y=fin_y*OPTION_GLOBALSCALE_Y;
		Tail.x=tail_x*OPTION_GLOBALSCALE_X; Tail.y=tail_y*OPTION_GLOBALSCALE_Y;
		
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
			Body.x=body_x*OPTION_GLOBALSCALE_X; Body.y=body_y*OPTION_GLOBALSCALE_Y;
		} else {
			// Both mouth images are placed at Full's origin whatever body_x and body_y hold.
			Body_MouthClosed.x=body_x*OPTION_GLOBALSCALE_X*0; Body_MouthClosed.y=body_y*OPTION_GLOBALSCALE_Y*0;
			Body_MouthOpened.x=body_x*OPTION_GLOBALSCALE_X*0; Body_MouthOpened.y=body_y*OPTION_GLOBALSCALE_Y*0;
		}
		if (this.ID==ID_CRAZYFISH || this.ID==ID_SHARK) {
			Head.x=head_x*OPTION_GLOBALSCALE_X; Head.y=head_y*OPTION_GLOBALSCALE_Y;
			
			Jaw.x=jaw_x*OPTION_GLOBALSCALE_X; Jaw.y=jaw_y*OPTION_GLOBALSCALE_Y;
			
		}
	}
}
