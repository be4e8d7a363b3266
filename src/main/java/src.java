/*
 * Runs a Processing game in a 900×700 window in which a chosen cat moves with WASD, fires bullets
 * with the left mouse button and a laser with the right, and clears five levels of enemies that
 * each end in a boss. draw() drives a page state machine over the name-keyed page map: the active
 * page renders itself, and once it reports completion the sketch closes a curtain, shows a loading
 * card, switches to the page name the finished page chose, waits for the mouse to be released and
 * rebuilds that page before opening the curtain again. Input callbacks set 0/1 flags that draw()
 * packs into one bit word and passes to the active level's move(). Map drawing goes through
 * GameMap, whose camera offset sits in static fields shared by every map, so building or scrolling
 * any map moves the view for all of them.
 */
import gifAnimation.Gif;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PVector;

public class src extends PApplet {
	/**
	 * Key into hm of the page now on screen; state 5 of draw() overwrites it with the finished
	 * page's chosen destination.
	 */
	private String page_name = "選擇貓咪";
	/**
	 * Cat folder name handed to every page built later by reset(); it changes only once the cat
	 * chooser has a result.
	 */
	private String student_cat = "pipi"; 
	private String filePath = "pic/character/enemy/paper.png";
	/**
	 * Starts at 2, so the first page (the cat chooser) runs at once without the opening curtain.
	 */
	private int page_state = 2;
	private int keybits = 0;
	/**
	 * Highest unlocked level number, passed to ChoosePage to enable its buttons; draw() raises it
	 * when a level page reports a pass.
	 */
	private int level = 1;
	/**
	 * Each is 0 or 1, set by the mouse and key callbacks and packed into keybits at the start of
	 * every draw().
	 */
	private int MoveingLeft, MoveingRight, MoveingTop, MoveingDown, Shooting, LaserShoot, CallMenu;
	/**
	 * Page name to page object; reset() swaps in a fresh instance under the same key before a page
	 * is shown.
	 */
	private HashMap<String, page> hm = new HashMap<>();
	
	private Robot robot;
	public Gif warning;
	private ChooseCat cat;
	private MainPage m1;
	private ChoosePage cp1;
	private College_Freshman cf1;
	private College_Sophomore cs1;
	private College_Junior cj1;
	private College_Senior cs2;
	private College_Graduate research;
	
	/**
	 * Processing requires size() inside settings() when the sketch runs outside its editor.
	 */
	public void settings() {
	    size(900,700);
	}
	public void setup() {
		surface.setTitle("If 貓咪 study in NTUST");
		try {
			robot = new Robot();
		}catch(AWTException e) {} 
		// Every page is built once here with the default cat; each name listed in reset() is
		// rebuilt there before it is shown, so later pages pick up the chosen cat and the current
		// level.
		cat = new ChooseCat();
		m1 = new MainPage(student_cat);
		cp1 = new ChoosePage(student_cat,level);
		cf1 = new College_Freshman(student_cat);
		cs1 = new College_Sophomore(student_cat);
		cj1 = new College_Junior(student_cat);
		cs2 = new College_Senior(student_cat);
		research = new College_Graduate(student_cat);
		hm.put("選擇貓咪", cat);
		hm.put("主畫面", m1);
		hm.put("選擇學期", cp1);
		hm.put("大一", cf1);
		hm.put("大二", cs1);
		hm.put("大三", cj1);
		hm.put("大四", cs2);
		hm.put("研究所", research);
		shift();
		// Gif used by College_Life's state 1 as the boss warning banner; it is started once here
		// and drawn by the level pages.
		warning = new Gif(this, "pic/warning.gif");
		warning.play();
	}
	
	public void draw() {
		// bit 7 is always set; bits 0-6: left, right, up, down, shoot, laser, menu
		keybits = 0b10000000 | CallMenu<<6 | LaserShoot<<5 | Shooting<<4 | MoveingDown<<3 | MoveingTop<<2 | MoveingRight<<1 | MoveingLeft;
		// Page flow: 0 waits for mouse release then rebuilds, 1 opens the curtain, 2 runs the
		// page, 3 closes the curtain, 4 shows the loading card, 5 switches to the chosen page.
		switch (page_state) {
			case 0:
				// Button.update reads the live mouse state, so waiting for release keeps the click
				// that chose this page from also pressing a button on the freshly built one.
				if(!mousePressed) {
					reset(page_name, hm.get(page_name));
					page_state = 1;
				}
				break;
				
			case 1:
				hm.get(page_name).render();
				// The curtain opens 15 px per side each frame; with width 900 the edges leave 450
				// and reach the borders after 30 frames.
				page_state = (hm.get(page_name).cut.startCutscene())? 2 : 1;
				break;
				
			case 2:
				hm.get(page_name).render();
				switch (page_name) {
					case "主畫面":
						// Quits the sketch when the main page's finished choice is its exit
						// button.
						if(hm.get(page_name).theChoseButton() == "退出") exit();
						break;
					case "選擇貓咪":
						// Copies the chooser's result once it holds a folder name instead of the
						// "wait" marker, so the next reset() builds pages for that cat.
						if(cat.getCat() != "wait") student_cat = cat.getCat(); 
						break;
					case "選擇關卡":
						break;
					default:
						// Only pages that override move() react; level pages read movement,
						// shooting and menu bits from keybits.
						hm.get(page_name).move(keybits);
						// Clearing a level raises the unlock count to one past it: winning "大二"
						// (Level 2) sets level to max(level, 3), and max keeps a replayed lower
						// level from lowering it.
						if(hm.get(page_name).getlevelPass()) level = max(level, hm.get(page_name).getLevel()+1);
						break;
				}
				// Stays in 2 until the page sets PageComplete, then hands over to the closing
				// curtain.
				page_state = (hm.get(page_name).isComplete())? 3 : 2;
				break;
				
			case 3:
				// The closing curtain belongs to the page just finished; it returns true once its
				// two panels meet.
				page_state = (hm.get(page_name).cut.endCutscene())? 4: 3;
				break;
				
			case 4:
				// The loading card holds for 3000 ms from its first frame.
				page_state = (hm.get(page_name).cut.runCutscene())? 5 : 4;
				break;
				
			case 5:
				// The finished page's chosebut becomes the next key; a level that chose to restart
				// keeps its own name, so it is rebuilt fresh in state 0.
				page_name = hm.get(page_name).theChoseButton();
				page_state = 0;
				break;
		}
	}
	
	/**
	 * Rebuilds the named page with the current cat and level; for names not listed, obj is still
	 * the instance passed in and is put back unchanged.
	 */
	public void reset(String page_str, page obj) {
		hm.remove(page_str);
		switch (page_str) {
			case "主畫面":
				obj = new MainPage(student_cat); 
				break;
			case "大一":
				obj = new College_Freshman(student_cat); 
				break;
			case "大二":
				obj = new College_Sophomore(student_cat);
				break;
			case "大三":
				obj = new College_Junior(student_cat); 
				break;
			case "大四":
				obj = new College_Senior(student_cat); 
				break;
			case "研究所":
				obj = new College_Graduate(student_cat); 
				break;
			// MainPage's level-select button yields this name, so the chooser is created under
			// this key on first visit, always with the current unlock level.
			case "選擇關卡":
				obj = new ChoosePage(student_cat,level); 
				break;
			default: break;
		}
		hm.put(page_str, obj);
	}
	
	/**
	 * Sends a single Shift press and release through the Robot built in setup(); setup() calls it
	 * once, after all pages are registered.
	 */
	public void shift(){
		robot.keyPress(KeyEvent.VK_SHIFT);
		robot.keyRelease(KeyEvent.VK_SHIFT);
	}
	
	/**
	 * Left button held means continuous bullet fire, right button held means laser requests, both
	 * as bits 4 and 5 of keybits.
	 */
	public void mousePressed() {
		if(mouseButton == LEFT) Shooting = 1;
		if(mouseButton == RIGHT) LaserShoot = 1;
	}
	public void mouseReleased() {
		if(mouseButton == LEFT) Shooting = 0;
		if(mouseButton == RIGHT) LaserShoot = 0;
	}
	public void keyPressed() {
		if(key=='a') MoveingLeft = 1;
		if(key=='d') MoveingRight = 1;
		if(key=='w') MoveingTop = 1;
		if(key=='s') MoveingDown = 1;
		// Setting key to 0 stops Processing from quitting on ESC, so ESC instead raises bit 6,
		// which level pages treat as the pause toggle.
		if(key==ESC) { key = 0; CallMenu = 1; }
	}
	public void keyReleased() {
		if(key=='a') MoveingLeft = 0;
		if(key=='d') MoveingRight = 0;
		if(key=='w') MoveingTop = 0;
		if(key=='s') MoveingDown = 0;
		if(key==ESC) { key = 0; CallMenu = 0; }
	}
	
	/**
	 * A projectile in map coordinates that travels in a straight line and expires by age; owners
	 * keep lists of these and call move, OutOfRange and render once per frame.
	 */
	class Bullet{
		private float x, y, w, h, angle;
		/**
		 * bullet_speed is pixels per move() call; bullet_moving_time is the creation time in
		 * millis that sets the lifetime; the colour is used only when no image is loaded.
		 */
		private int bullet_speed = 15, bullet_moving_time = 0, bullet_color = color(255,255,10);
		boolean isDistroy = false;
		private PImage bullet_Image;
		
		/**
		 * Takes position and size from the RectObject and draws with the given image; the colour
		 * keeps its yellow default.
		 */
		Bullet (RectObject object, float rotation, String imgPath) {
			x = object.x;
			y = object.y;
			w = object.w;
			h = object.h;
			angle = rotation;
			bullet_Image = loadImage(imgPath);
			bullet_moving_time = millis();
		}
		/**
		 * Colour variant: with no image loaded, render() falls back to a filled ellipse.
		 */
		Bullet (RectObject object, float rotation, int bullet_color) {
			x = object.x;
			y = object.y;
			w = object.w;
			h = object.h;
			angle = rotation;
			this.bullet_color = bullet_color;
			bullet_moving_time = millis();
		}
		public void setSpeed(int speed) { bullet_speed = speed; }
		public void setImage(String imgPath) { bullet_Image = loadImage(imgPath); }
		public float getX() { return x; }
		public float getY() { return y; }
		public float getWidth() { return w; }
		public float getHeigh() { return h; }
		/**
		 * Coordinates are map space; GameMap adds the camera offset when drawing.
		 */
		public void render(GameMap gmap) {
			if(bullet_Image == null) {
				stroke(0); strokeWeight(1);
				fill(bullet_color); gmap.fillellipse(x, y, w, h);
			}
			else {
				imageMode(CENTER);
				gmap.drawImage(bullet_Image, x, y, w, h);
			}
		}
		
		/**
		 * Steps along the angle in radians: speed 15 at angle 0 adds 15 to x, at PI/2 adds 15 to y
		 * (downward on screen).
		 */
		public void move() { x += bullet_speed*cos(angle); y += bullet_speed*sin(angle); }
		
		/**
		 * Lifetime is 1500 ms from creation regardless of position; the flag it sets is acted on
		 * later by bullet_Remove.
		 */
		public boolean OutOfRange(GameMap gmap) {
			int times = millis() - bullet_moving_time;
			if(times > 1500) isDistroy = true;
			return isDistroy;
		}
	}
	
	/**
	 * Base for everything with a body, health and its own bullet list: holds map position and
	 * size, a speed with a slow multiplier, bullet update and hit helpers, and a death animation
	 * that level pages run until it reports done.
	 */
	abstract class Character {
		/**
		 * x and y are the map-space centre; distance and angle are cached by subclass move/shoot
		 * code each frame and read by later steps in the same frame.
		 */
		public float x, y, w, h, distance, angle, bullet_damage = 10;
		/**
		 * Anchor position that the shake phase of crack() jitters around.
		 */
		private float _x, _y;
		private boolean characterComplete = false;
		private int second;
		/**
		 * Ten particles burst out from the death position in crack().
		 */
		private confetti [] cc = new confetti [10];
		public boolean isShake;
		public HP hp;
		/**
		 * x is the base speed and y a multiplier that slow effects change; getMovingSpeed()
		 * returns their product.
		 */
		public PVector moving = new PVector(10, 1);
		public ArrayList<Bullet> bulletlist = new ArrayList<Bullet>();
		/**
		 * crack() advances "initialize" → "shack" (only when shaking is enabled) → "crack" and
		 * never goes back.
		 */
		private String crack_state = "initialize";

		Character(){
			hp = new HP(200);
		}
		Character(float life){
			x = 0;
			y = 0;
			w = 10;
			h = 10;
			hp = new HP(life);
		}
		Character(RectObject object, float life){
			x = object.x;
			y = object.y;
			w = object.w;
			h = object.h;
			_x = x; _y = y;
			hp = new HP(life);
		}
		
		public float getX() { return x; }
		public float getY() { return y; }
		public float getWidth() { return w; }
		public float getHeigh() { return h; }
		public void setShaking(boolean state) { isShake = state; }
		
		public abstract void render(GameMap gmap);
		public void shooting() {}
		public void isHurt(float value) {
			hp.damage(value);
		}
		public void setMovingSpeed(int speed) { moving.x = speed; }
		/**
		 * Effective speed: a player at base 10 under one slow effect (multiplier 0.5) moves 5 px
		 * per frame.
		 */
		public float getMovingSpeed() { return moving.x*moving.y; }
		
		//handling bullets
		public void bullet_program(GameMap gmap) {
			for (Bullet bb :  bulletlist) {
				bb.move();
				bb.OutOfRange(gmap);
				bb.render(gmap);
			}
			bullet_Remove(bulletlist);
		}
		/**
		 * A bullet hits when its centre is within half the target's width of the target's centre
		 * (50 px for a 100-px target); each hitting bullet applies the damage once and is removed.
		 */
		public void bullet_shootCharater(Character c1, float bullet_damage) {
			for (Bullet bb : bulletlist) {
				float dis = distance(c1.getX(), c1.getY(), bb.getX(), bb.getY());
				if(dis < c1.getWidth()/2) {
					c1.isHurt(bullet_damage);
					bb.isDistroy = true;
				}
			}
			bullet_Remove(bulletlist);
		}
		/**
		 * Walks from the end so removing an element never shifts one not yet checked.
		 */
		public void bullet_Remove(ArrayList<Bullet> _bulletlist) {
			for (int i=_bulletlist.size()-1; i>=0; i--) {
				Bullet bb = _bulletlist.get(i);
				if(bb.isDistroy) _bulletlist.remove(bb);
			}
		}
		
		
		/**
		 * Death animation, one step per call: returns true only once every confetti particle has
		 * left the window, which callers use to mark the character complete.
		 */
		public boolean crack(GameMap gmap) {
			int counter = 0;
			switch (crack_state) {
				case "initialize":
					// Snapshots the position for shaking and spawns the confetti at the matching
					// window coordinates, since confetti draws without the camera offset.
					_x = x; _y = y;
					for (int i=0; i<cc.length; i++) { cc[i] = new confetti(gmap.getWindowX(x), gmap.getWindowY(y)); }
					second = millis();
					// Characters with shaking on (the player) tremble for a second first; others
					// burst at once.
					crack_state = (isShake)? "shack" : "crack";
					break;
				case "shack":
					// Jitters within ±2 px of the saved position and redraws, for 1000 ms from the
					// initialize step.
					x = random(_x-2, _x+2);
					y = random(_y-2, _y+2);
					render(gmap);
					crack_state = (millis() >= second+1000)? "crack" : "shack";
					break;
				case "crack":
					// Counts particles outside the window; when all ten are out the animation is
					// finished.
					for (confetti c : cc) { c.show(); counter = (c.outOfRange())? counter+1 : counter; }
					if(counter == cc.length) return true;
			}
			return false;
		}
		
		/**
		 * Plain Euclidean distance between two points.
		 */
		public float distance(float e_x, float e_y, float c_x, float c_y) { return sqrt(pow(e_x-c_x,2) + pow(e_y-c_y,2)); }
		/**
		 * Angle in radians from this character's centre to the target; since y grows downward,
		 * positive angles turn clockwise on screen.
		 */
		public float rotation(float targetX, float targetY) { return atan2(targetY-y, targetX-x); }
		
		/**
		 * Set once the death animation finishes; level pages read it to end the fight or fail the
		 * level.
		 */
		public void setComplete(boolean state) { characterComplete = state; }
		public boolean isComplete() { return characterComplete; }
	}
	
	/**
	 * Health pool clamped between 0 and its starting value, with a small 40×15 bar drawn around a
	 * given centre.
	 */
	public class HP {
		private float original_life_value, life_value;
		HP(float life_value){
			original_life_value = life_value;
			this.life_value = life_value;
		}
		public void render(float x, float y) {
			// Bar fill is proportional: 150 of 200 life gives 40×0.75 = 30 px.
			float current_life =  40*life_value/original_life_value;
			rectMode(CENTER);
			stroke(0); strokeWeight(1);
			fill(255);
			rect(x, y, 40, 15);
			rectMode(CORNER);
			fill(color(227, 23, 13));
			// Corner mode at x-20, y-7.5 lines the fill up with the left edge of the centred 40×15
			// frame.
			rect(x-20, y-7.5f, current_life, 15);
		}
		public void heal(float value) {
			// Healing never exceeds the starting value: 190 + 30 with a 200 cap gives 200.
			life_value = (life_value+value)>original_life_value ? original_life_value : life_value+value; 
		}
		public void damage(float attack_value) { 
			// Damage floors at 0, so isGone() becomes true exactly when life reaches 0.
			life_value = (life_value-attack_value)<0 ? 0:life_value-attack_value; 
		}
		public boolean isGone() {
			if(life_value <= 0) return true;
			return false; 
		}
		public float getLifePercentage() { 
			return life_value/original_life_value; 
		}
		public float getLifeValue() { 
			return life_value;
		}
		public float getOriginalLifeValue() { 
			return original_life_value;
		}
	}
	
	/**
	 * Common shape of every screen draw() can show: render() is called each frame, and the page
	 * signals it is done through PageComplete and names its successor in chosebut.
	 */
	abstract class page {
		/**
		 * Level number, set only by level pages and read by draw() to raise the unlock count.
		 */
		public int Level;
		/**
		 * chosebut is the page key to switch to when this page completes; cat names the picture
		 * folder.
		 */
		public String chosebut = "主畫面", cat = "pipi";
		/**
		 * PageComplete ends the page in draw(); LevelComplete tells draw() that the level was won.
		 */
		public boolean PageComplete = false, LevelComplete = false;
		public GameMap gmap;
		public Cutscene cut;
		/**
		 * With no cat given, the cutscene uses the default "pipi" folder.
		 */
		page(){ cut = new Cutscene(width/2, height/2, cat); }
		page(String pagename){
			cut = new Cutscene(width/2, height/2, cat);
			chosebut = pagename;
		}
		page(String pagename, String catname){
			cut = new Cutscene(width/2, height/2, cat);
			chosebut = pagename;
			cat = catname;
			// The second Cutscene replaces the one built before catname was stored, so the curtain
			// and loading card use that cat's picture.
			cut = new Cutscene(width/2, height/2, catname);
		}
		page(String pagename, String catname, int backgroundColor){
			cut = new Cutscene(width/2, height/2, cat);
			chosebut = pagename;
			cat = catname;
			cut = new Cutscene(width/2, height/2, catname);
			// Pages built with a colour or image get their own GameMap; the others leave gmap
			// null.
			gmap = new GameMap(backgroundColor);
		}
		page(String pagename, String catname, String imgPath){
			cut = new Cutscene(width/2, height/2, cat);
			chosebut = pagename;
			cat = catname;
			cut = new Cutscene(width/2, height/2, catname);
			gmap = new GameMap(imgPath);
		}
		public abstract void render();
		public void move(int moveInstr) {}
		public abstract void option();
		public String theChoseButton() { return chosebut; }
		public boolean isComplete() { return PageComplete; }
		public int getLevel() { return Level; }
		public boolean getlevelPass() { return LevelComplete; }
	}
	
	/**
	 * A particle of the death burst, moving in window coordinates under a constant downward pull.
	 */
	private class confetti{
		private float x, y, xspeed, yspeed;
		confetti(float _x, float _y){
			x = _x; y = _y;
			burst();
		}
		public void burst() {
			xspeed = random(-10, 10);
			yspeed = random(-10, 10);
		}
		public void update() {
			x += xspeed; y += yspeed;
			// Gravity: vertical speed grows by 1 each frame, so a particle launched upward at -10
			// turns back after ten frames.
			yspeed += 1;
		}
		public void show() {
			fill(0);
			// Once off screen a particle is neither moved nor drawn, so outOfRange() stays true
			// from then on.
			if(!outOfRange()) { 
				update();
				circle(x, y, 10); 
			}
		}
		/**
		 * Out of range means more than 10 px beyond any window edge.
		 */
		public boolean outOfRange() { return (x <= -10 || x >= width+10 || y <= -10 || y >= height+10) ? true : false; }
	}
	
	/**
	 * Four loose floats; several classes reuse the fields as timers, cooldowns or flags, explained
	 * where they do.
	 */
	public class RectObject{
		public float x, y, w, h;
		public RectObject(float _xpos, float _ypos, float _width, float _height) {
			x = _xpos;
			y = _ypos;
			w = _width;
			h = _height;
		}
	}
	
	/**
	 * A clickable image button centred on a point: update() tests the live mouse against its box,
	 * and isPressed() is true only while the left button is held inside it.
	 */
	class Button{
		private PVector Pos = new PVector(0, 0);
		private PImage pressedImg, hoverImg;
		private PFont myFont;
		private float w = 0, h = 0, strSizes, LeftSide, RightSide, TopSide, BottomSide;
		private String str, content;
		private boolean Pressed = false, Enable = true;
		
		Button (int x, int y, int _w, int _h, String str){
			pressedImg = loadImage("pic/button/Pressed.png");
			hoverImg = loadImage("pic/button/Hover.png");
			
			Pos.x = x; Pos.y = y; w = _w; h = _h; this.str = str; content = str;
			// Label size follows the height: a 70-px button gets 40-px text.
			strSizes = h - 30;
			// Edges of the box centred on the position, used for the inclusive hit test in
			// update().
			LeftSide = Pos.x-w/2; RightSide = Pos.x+w/2; 
			TopSide = Pos.y-h/2; BottomSide = Pos.y+h/2;
		}
		
		public void setContent(String content) { this.content = content; }
		
		public void setImage(String hoverimgPath, String pressedimgPath) {
			hoverImg = loadImage(hoverimgPath);
			pressedImg = loadImage(pressedimgPath);
		}
		
		public void render() {
			update();
			// The font is recreated on every render at the label size.
			myFont = createFont("標楷體", strSizes);
			textFont(myFont);
			imageMode(CENTER);
			// An enabled button shows the pressed image while held and the hover image otherwise;
			// a disabled one always shows the pressed image.
			if(Enable) image((Pressed)? pressedImg : hoverImg, Pos.x, Pos.y, w, h);
			else image(pressedImg, Pos.x, Pos.y, w, h);
			fill(0); textAlign(CENTER, CENTER); text(str, Pos.x, Pos.y);
		}
		public void update() { 	
			// Pressed needs the left button down and the mouse inside the edges, borders included;
			// a disabled button never reports pressed.
			if(Enable) Pressed = (mousePressed && mouseButton == LEFT && mouseX >= LeftSide && mouseX <= RightSide && mouseY >= TopSide && mouseY <= BottomSide)? true : false; 
			else Pressed = false;
		}
		public void setEnable(boolean state) { Enable = state; }
		public boolean isPressed() { return Pressed; }
		public String getbuttonString() { return str; }
		public String getbuttonContent() { return content; }
	}
	
	/**
	 * Transition screens: two dark panels that close from the edges, a loading card with the cat's
	 * picture, and panels that open from the centre.
	 */
	class Cutscene{
		/**
		 * Closing panels start at the window edges, opening panels at the centre.
		 */
		private float left_x_1 = 0, right_x_1 = width, left_x_2 = width/2, right_x_2 = width/2;
		private float xpos, ypos, wid = 500, hei, ratio;
		private int seconds = 0;
		private boolean start = false;
		private String[] loading = {"Loading", "Loading.", "Loading..", "Loading..."};
		private PImage introImg;
		
		Cutscene(float _x, float _y, String catname){
			xpos = _x; ypos = _y;
			introImg = loadImage("pic/page/"+catname+"/cutscene.jpg");
			// The picture is scaled to 500 px wide at its own aspect ratio: a 1000×800 image gives
			// ratio 2 and height 400.
			ratio = introImg.width/wid;
			hei = introImg.height/ratio;
		}
		
		/**
		 * Opening curtain: the panel edges move 15 px outward per call; true once both reach the
		 * window borders.
		 */
		public boolean startCutscene() {
			rectMode(CORNER);
			left_x_2 -= 15; right_x_2 += 15;
			noStroke();
			fill(42);
			rect(0, 0, left_x_2, height);
			rect(right_x_2, 0, width, height);
			if(left_x_2 <= 0 && right_x_2 >= width) return true;
			else return false;
		}
		
		/**
		 * The first call records the start time; returns true once more than 3000 ms have passed
		 * since then.
		 */
		public boolean runCutscene() {
			if(!start) { seconds = millis(); start=true; }
			background(42);
			imageMode(CENTER);
			image(introImg, xpos, ypos, wid, hei);
			textAlign(CENTER);
			textSize(50);
			fill(255);
			// Dot count cycles with the wall-clock second, not with frames.
			text(loading[second()%loading.length], width/2, height-100);
			if(millis() > seconds+3000) return true;
			else return false;
		}
		
		/**
		 * Closing curtain: panel edges move 15 px inward per call until they meet; for width 900
		 * that takes 30 calls.
		 */
		public boolean endCutscene() {
			rectMode(CORNER);
			left_x_1 += 15; right_x_1 -= 15;
			noStroke();
			fill(42);
			rect(0, 0, left_x_1, height);
			rect(right_x_1, 0, width, height);
			if(left_x_1 >= right_x_1) return true;
			else return false;
		}
	}
	
	/**
	 * First screen: three cat portraits with a button each; pressing one stores that cat's folder
	 * name and sends the game to the main page.
	 */
	public class ChooseCat extends page{
		String[] button_str = new String[] {"牛奶","皮皮","小咪"};
		String[] cat_str = new String[] {"milk", "pipi", "mi"};
		/**
		 * "wait" until a button is pressed; draw() copies the value once it changes.
		 */
		String choose_cat = "wait";
		Button [] button = new Button [3];
		PFont myFont;
		PImage backgroundImage, milk, pipi, mi;
		public ChooseCat (){
			// Its cutscene picture comes from the "creater" folder, not from a cat.
			super("選擇貓咪","creater");
			milk = loadImage("pic/character/"+"milk"+"/right.png");
			pipi = loadImage("pic/character/"+"pipi"+"/right.png");
			mi = loadImage("pic/character/"+"mi"+"/right.png");
			backgroundImage = loadImage("pic/ntust.jpg");
			for(int i=0; i<button.length; i++) {
				// Buttons sit at quarter widths (225, 450, 675 for width 900), 200 px below
				// centre.
				button[i] = new Button(width/4*(i+1), height/2+200, 200, 70, button_str[i]);
				// The label is the display name; the content carries the folder name that becomes
				// the chosen cat.
				button[i].setContent(cat_str[i]);
			}
		}
	
		public void render(){
			imageMode(CORNER);
			image(backgroundImage, 0, 0, width, height);
			title(width/2, height/2-200);
			rectMode(CENTER); fill(255, 150);
			rect(width/2, height/2+50, 800, 400, 20);
			option();
		}
		public void title(int x, int y){
			textAlign(CENTER);
			myFont = createFont("標楷體", 80);
			textFont(myFont);
			// Four black copies offset by 2 px under a white copy give the title an outline.
			fill(0); text("選擇就學的貓咪", x-2, y-2); text("選擇就學的貓咪", x+2, y-2); text("選擇就學的貓咪", x-2, y+2); text("選擇就學的貓咪", x+2, y+2); 
			fill(255); text("選擇就學的貓咪", x, y);
		}
		public void option(){
			imageMode(CENTER);
			image(milk, width/4, height/2, 250, 200);
			image(pipi, width/4*2, height/2, 200, 200);
			image(mi, width/4*3, height/2, 250, 200);
			
			// All buttons update their pressed state during render before any is tested, so the
			// check reads this frame's mouse.
			Arrays.stream(button).forEach((bb)->{bb.render();});
			for(int i=0; i<button.length; i++) {
				if(button[i].isPressed()) {
					choose_cat = button[i].getbuttonContent();
					// Whichever cat is picked, the next page is the main page.
					chosebut = "主畫面";
					PageComplete = true;
					break;
				}
			}
		}
		
		public String getCat() { return choose_cat; }
	}
	
	/**
	 * Level chooser: five level buttons, enabled up to the unlock count, plus a return button to
	 * the main page.
	 */
	class ChoosePage extends page{
		/**
		 * Integer division gives height 300/16*5 = 18*5 = 90.
		 */
		private int bwidth = 300, bheigh = bwidth/16*5;
		private String[] butt_str = new String[] {"大一","大二","大三","大肆","研究所"};
		private final String rebutt_hovered_imgPath = "pic/button/Return_Hovered.png", rebutt_pressed_imgPath = "pic/button/Return_Pressed.png";
		private PFont myFont;
		private PImage backgroundImage;
		private Button [] button = new Button [5];
		private Button return_button;
		
		ChoosePage(String catname, int level){
			super("選擇學期", catname);
			backgroundImage = loadImage("pic/page/"+catname+"/choose.jpg");
			// Buttons alternate between y 500 and 600 at sixths of the width: 150, 300, 450, 600,
			// 750.
			button[0] = new Button(width/6, 500, bwidth, bheigh, butt_str[0]);
			button[1] = new Button(width/6*2, 600, bwidth, bheigh, butt_str[1]);
			button[2] = new Button(width/6*3, 500, bwidth, bheigh, butt_str[2]);
			button[3] = new Button(width/6*4, 600, bwidth, bheigh, butt_str[3]);
			button[4] = new Button(width/6*5, 500, bwidth, bheigh, butt_str[4]);
			// the label differs from the page key, so the button must lead to the real page
			button[3].setContent("大四");
			// Button i opens once level exceeds i: with level 3, the first three buttons are
			// enabled and the last two are not.
			for(int i=0; i<button.length; i++) if(level-1 < i) button[i].setEnable(false);
			// The return button has a blank label and uses its own arrow images.
			return_button = new Button(70, 70, 100, 100, " ");
			return_button.setImage(rebutt_hovered_imgPath, rebutt_pressed_imgPath);
		}
		
		public void render(){
			imageMode(CORNER);
			image(backgroundImage, 0, 0, width, height);
			title(width/2, height/2-300);
			option();
		}
		public void title(int x, int y){
			fill(0, 0, 0, 150); 
			rectMode(CENTER); 
			rect(x, y, 450, 100, 10);
			textAlign(CENTER, CENTER);
			myFont = createFont("標楷體", 80);
			textFont(myFont);
			fill(0); text("選擇學期", x-2, y-2); text("選擇學期", x+2, y-2); text("選擇學期", x-2, y+2); text("選擇學期", x+2, y+2); 
			fill(255); text("選擇學期", x, y);
		}
		public void option(){
			Arrays.stream(button).forEach((bb)->{bb.render();});
			return_button.render();
			for(int i=0; i<button.length; i++) {
				if(button[i].isPressed()) {
					// The chosen page key is the button's content, which differs from its label
					// only for the fourth button.
					chosebut = button[i].getbuttonContent();
					PageComplete = true;
					break;
				}
			}
			// Tested after the level buttons, so if both register in one frame the main page wins.
			if(return_button.isPressed()) {
				chosebut = "主畫面";
				PageComplete = true;
			}
		}
	}

	/**
	 * Main menu showing the cat's display name in the title and three buttons whose labels are the
	 * page keys they lead to.
	 */
	class MainPage extends page{
		private int w, h, bwidth = 300, bheigh = bwidth/16*5;
		/**
		 * Cat folder name to the display name shown in the title.
		 */
		private HashMap<String,String> hm = new HashMap<>(); 
		private PFont myFont;
		private PImage backgroundImage;
		private Button [] button;
		
		MainPage(String catname){
			super("主畫面", catname);
			hm.put("milk", "牛奶");
			hm.put("pipi", "皮皮");
			hm.put("mi","小咪");
			button = new Button[3];
			w = width; h = height;
			// Stacked 140 px apart (button height 90 plus 50): y 350, 490 and 630 for a 700-px
			// window.
			button[0] = new Button(w/2, h/2, bwidth, bheigh, "大一");
			button[1] = new Button(w/2, h/2+bheigh+50, bwidth, bheigh, "選擇關卡");
			button[2] = new Button(w/2, h/2+2*bheigh+100, bwidth, bheigh, "退出");
			// cat has been set by the super constructor, so the background comes from the chosen
			// cat's folder.
			backgroundImage = loadImage("pic/page/"+cat+"/main.jpg");
		}
		
		public void render(){
			imageMode(CORNER);
			image(backgroundImage, 0, 0, width, height);
			title(w/2, h/2-200);
			option();
		}
		public void title(int x, int y){
			textAlign(CENTER);
			myFont = createFont("標楷體", 80);
			textFont(myFont);
			// Same outline trick as the other titles, with the display name looked up from the
			// folder name.
			fill(0); text("If "+hm.get(cat)+" study in NTUST", x-2, y-2); text("If "+hm.get(cat)+" study in NTUST", x+2, y-2); text("If "+hm.get(cat)+" study in NTUST", x-2, y+2); text("If "+hm.get(cat)+" study in NTUST", x+2, y+2); 
			fill(255); text("If "+hm.get(cat)+" study in NTUST", x, y);
		}
		public void option(){
			Arrays.stream(button).forEach((bb)->{bb.render();});
			for(int i=0; i<button.length; i++) {
				if(button[i].isPressed()) {
					chosebut = button[i].getbuttonContent();
					PageComplete = true;
					break;
				}
			}
		}
	}
	
	/**
	 * A playable level: renders the map and minimap, runs a state machine of enemy wave, warning,
	 * boss fight, pause, fail and win, and turns the overlay choices into PageComplete and a
	 * destination key. Subclasses supply enemy_state_render() and assign the boss.
	 */
	abstract class College_Life extends page{
		/**
		 * Modal overlay with a title, picture and stacked buttons, used for pause, fail and win;
		 * it completes when any of its buttons is pressed.
		 */
		public class Small_Window extends page{
			private String title_str;
			private final String butt_hovered_imgPath = "pic/button/Hover.png", butt_pressed_imgPath = "pic/button/Pressed.png";
			private PFont myFont;
			private PImage backgroundImg;
			private Button [] button;
			
			Small_Window (String str, String [] button_str){
				// Passing the title as page name makes chosebut start as the title, which reset()
				// restores.
				super(str); myFont = createFont("標楷體", 80);
				title_str = str;
				setButtonString(button_str);
			}
			
			Small_Window (boolean state, String str, String [] button_str){
				super(str); myFont = createFont("標楷體", 80);
				title_str = str;
				setButtonString(button_str);
			}
			
			public void setBackGroundImage(String imgPath) { backgroundImg = loadImage(imgPath); }
			public void setButtonString(String [] button_str) {
				button = new Button [button_str.length];
				for (int i=0; i<button_str.length; i++) {
					// Buttons stack downward 90 px apart starting 50 px below the window centre.
					button[i] = new Button(width/2, height/2+50+90*i, 200, 70, button_str[i]);
					button[i].setImage(butt_hovered_imgPath, butt_pressed_imgPath);
				}
			}
			/**
			 * Puts chosebut back to the title, so a finished choice from an earlier opening no
			 * longer matches any button label.
			 */
			public void reset() { chosebut = title_str; }
			public void render() {
				rectMode(CORNER);
				fill(0, 200);
				rect(0, 0, width, height);
				imageMode(CENTER);
				image(backgroundImg, width/2, height/2, 450, 600);
				title(width/2, height/2-250);
				option();
			}
			public void title(int _x, int _y){
				textAlign(CENTER, CENTER);
				textFont(myFont);
				fill(0);
				text(title_str, _x-2, _y-2); 
				text(title_str, _x+2, _y-2); 
				text(title_str, _x-2, _y+2); 
				text(title_str, _x+2, _y+2); 
				fill(255);
				text(title_str, _x, _y);
			}
			/**
			 * Maps remaining life fraction to a letter with strict bounds: 0.82 gives "A-",
			 * exactly 0.9 gives "A", 0.3 falls through to "D-".
			 */
			public void gpa(float score_ratio) {
				String score = "D-";
				if (score_ratio > 0.9) score = "A+";
				else if (score_ratio > 0.85) score = "A";
				else if (score_ratio > 0.8) score = "A-";
				else if (score_ratio > 0.77) score = "B+";
				else if (score_ratio > 0.75) score = "B";
				else if (score_ratio > 0.7) score = "B-";
				else if (score_ratio > 0.6) score = "C+";
				else if (score_ratio > 0.5) score = "C";
				else if (score_ratio > 0.4) score = "C-";
				
				stroke(0); strokeWeight(2);
				fill(255, 200);
				rectMode(CENTER);
				rect(width/2, height/2-100, 150, 150, 10);
				fill(0); textAlign(CENTER, CENTER); textSize(100);
				text(score, width/2, height/2-100);
			}
			@Override
			public void option() {
				Arrays.stream(button).forEach((bb)->{bb.render();});
				for (int i=0; i<button.length; i++) {
					if(button[i].isPressed()) {
						chosebut = button[i].getbuttonContent();
						PageComplete = true;
						break;
					}
				}
			}
		}

		/**
		 * state: 0 enemy wave, 1 boss warning, 2 boss fight, 3 paused, 4 failed, 5 won; pre_state
		 * remembers where pause was entered.
		 */
		public int state = 0, pre_state, warning_time = 0, enemy_number, enemy_generate_times = 0, enemy_dead_number = 0;
		public String [] button_1_str = new String[] {"繼續", "重新開始", "主畫面"};
		public String [] button_2_str = new String[] {"重新開始", "主畫面"};
		/**
		 * Win overlay options; "下一關" moves on through next_page.
		 */
		public String [] button_3_str = new String[] {"下一關", "重新開始", "主畫面"};
		/**
		 * CallMenu mirrors bit 6 of the input word; pressed makes the pause toggle fire once per
		 * ESC press.
		 */
		public boolean CallMenu = false, pressed = false;
		public Boss boss;
		public Player player;
		public ArrayList<Enemy> enemylist = new ArrayList<Enemy>();
		public Recovering_Hp recovering;
		public Small_Map smap;
		public Small_Window pause_page, win_page, fail_page;
		/**
		 * hm gives each level key its number; next_page gives the key after it.
		 */
		HashMap<String,Integer> hm;
		HashMap<String,String> next_page; 
		
		College_Life(String pagename, String catname, int enemy_number){
			// The image-map constructor sizes the map to 4000×3500 and centres the shared camera
			// on it.
			super(pagename, catname, "pic/page/map.png");
			// Minimap 200×150 placed 50 px from the top-right corner.
			smap = new Small_Map(new RectObject(width-200-50, 50, 200, 150), gmap);
			hm = new HashMap<>();
			hm.put("大一", 1);
			hm.put("大二", 2);
			hm.put("大三", 3);
			hm.put("大四", 4);
			hm.put("研究所", 5);
			next_page = new HashMap<>();
			next_page.put("大一", "大二");
			next_page.put("大二", "大三");
			next_page.put("大三", "大四");
			next_page.put("大四", "研究所");
			next_page.put("研究所", "畢業");
			this.enemy_number = enemy_number;
			// The page name must be one of the five level keys; any other name makes hm.get return
			// null, and unboxing it throws.
			Level = hm.get(pagename);
			player = new Player(catname, gmap);
			pause_page = new Small_Window("暫停", button_1_str);
			fail_page = new Small_Window(false, "當掉", button_2_str);
			win_page = new Small_Window(true, "歐趴", button_3_str);
			recovering = new Recovering_Hp(30);
			
			pause_page.setBackGroundImage("pic/page/"+catname+"/pause.png");
			// Win picture depends on the level number, for example "win (3).jpg" for Level 3.
			win_page.setBackGroundImage("pic/page/"+catname+"/win ("+ Level +").jpg");
			fail_page.setBackGroundImage("pic/page/"+catname+"/lose.png");
		}
		public abstract void enemy_state_render();
		/**
		 * Draws the map each frame, then the active state, then lets option() handle menus; a
		 * player whose death animation has finished forces the fail state first.
		 */
		public void render() {
			background(255);
			gmap.drawBackGroundImage();
			smap.render();
			if(player.isComplete()) state = 4;
			switch (state) {
				case 0:
					enemy_state_render();
					// Once the dead count matches the wave size, the warning starts and its start
					// time is recorded.
					if(enemy_dead_number == enemy_number) { state = 1; warning_time = millis(); }
					break;
					
				case 1:
					imageMode(CENTER);
					image(warning, width/2, height/2, width, 300);
					// Warning banner holds for 3000 ms before the boss appears.
					state = (millis() > warning_time+3000)? 2 : 1;
					break;
					
				case 2:
					boss_Render();
					player_Render();
					player.bullet_shootCharater(boss, 10);
					player.laser_shootCharater(boss, 10);
					// The fight ends in the win state once the boss's death animation completes.
					state = (boss.isComplete())? 5 : 2;
					break;
				
				case 3:
					pause_page.render();
					break;
					
				case 4:
					fail_page.render();
					fail_page.gpa(player.hp.getLifePercentage());
					break;
					
				case 5:
					win_page.render();
					win_page.gpa(player.hp.getLifePercentage());
					break;
			}
			// Runs after drawing so the overlay buttons tested there have just updated.
			option();
		}
		@Override
		public void move(int moveInstr) {
			int menu = (moveInstr>>6)&1;
			CallMenu = (menu == 0b1)? true : false;
			gmap.move(moveInstr, player);
			player.update(moveInstr);
			player.move(gmap);
		}
		/**
		 * Turns ESC presses and overlay choices into state changes, PageComplete and a destination
		 * key.
		 */
		public void option() {
			switch(state) {
				// Entering pause from the wave or the fight remembers where to come back to.
				case 0: pre_state = 0; callPausePage(3); break;
				case 2: pre_state = 2; callPausePage(3); break;
				case 3: 
					if(pause_page.isComplete()) {
						switch(pause_page.theChoseButton()) {
							case "繼續":
								// Resume returns to the state pause was entered from.
								state = pre_state;
								break;
							// chosebut still holds this level's own key, so draw() rebuilds the
							// same level.
							case "重新開始":
								PageComplete = true;
								break;
							case "主畫面":
								chosebut = "主畫面";
								PageComplete = true;
								break;
						}
					}
					// While paused, a fresh ESC press returns to pre_state without using the
					// overlay.
					callPausePage(pre_state);
					break;
				case 4: 
					if(fail_page.isComplete()) {
						PageComplete = true;
						// Any choice ends the page; anything other than the main page leaves
						// chosebut as this level's key, which restarts it.
						if (fail_page.theChoseButton() == "主畫面") chosebut = "主畫面";
					}
					break;
				case 5: 
					// Reported on every frame of the win state so draw() can raise the unlock
					// count before any choice is made.
					LevelComplete = true;
					if(win_page.isComplete()) {
						PageComplete = true;
						switch(win_page.theChoseButton()) {
							case "下一關":
								// Looks up the successor of this level's key: "大一" leads to "大二".
								chosebut = next_page.get(chosebut);
								break;
							case "重新開始":
								break;
							case "主畫面":
								chosebut = "主畫面";
								break;
						}
					}
					break;
			}
		}
		/**
		 * Edge-triggered toggle: only a press seen after a frame with the bit clear switches
		 * state, so holding ESC cannot flicker the pause on and off.
		 */
		private void callPausePage(int next_state) {
			if(CallMenu && !pressed) { pause_page.reset(); pressed = true; state = next_state; }
			else if(!CallMenu) pressed = false;
		}
		/**
		 * Either runs the player's death animation or draws it and fires its weapons; health
		 * pickups and the minimap dot are handled in both cases.
		 */
		public void player_Render() {
			if(player.hp.isGone()) {
				if(player.crack(gmap)) player.setComplete(true);
			}
			else {
				player.render(gmap);
				player.shooting(gmap);
			}
			recovering.render(gmap, smap);
			recovering.remove(player);
			smap.small_chararcter_Render(player, 0);
		}
		/**
		 * Picks a random map point at least half the window width (450 px) from the player and
		 * adds a 100×100 enemy there; each call counts toward the wave size.
		 */
		public void enemy_Generation(ArrayList<Enemy> _enemylist) {
			float xpos = 0, ypos = 0, t_xpos, t_ypos, distance = 0;
			// Rejection loop: both points are shifted by the same camera offset, so this
			// screen-space distance equals the map distance.
			while(distance < width/2) {
				xpos = random(gmap.getWidth());
				ypos = random(gmap.getHeigh());
				t_xpos = gmap.getX()+xpos;  t_ypos = gmap.getY()+ypos;
				distance = sqrt(pow(t_xpos-gmap.getWindowX(player.getX()), 2)+pow(t_ypos-gmap.getWindowY(player.getY()), 2));
			}
			_enemylist.add(new Enemy(new RectObject(xpos, ypos, 100, 100)));
			enemy_generate_times++;
		}
		/**
		 * Dead enemies play their death burst and are flagged when it ends; living ones draw,
		 * chase and shoot; each gets a red minimap dot.
		 */
		public void enemy_Render(ArrayList<Enemy> _enemylist) {
			for (Enemy enemy : _enemylist) {
				if(enemy.hp.isGone()) {
					if(enemy.crack(gmap)) enemy.isDistroy = true;
				}
				else {
					enemy.render(gmap);
					enemy.move(player);
					enemy.shooting(gmap, player);
				}
				smap.small_chararcter_Render(enemy, color(255, 30, 30));
			}
			enemy_Remove(_enemylist);
		}
		/**
		 * Each flagged enemy counts as dead and leaves a health pickup at its position; walking
		 * from the end keeps removals from skipping entries.
		 */
		public void enemy_Remove(ArrayList<Enemy> _enemylist) {
			for (int i=_enemylist.size()-1; i>=0; i--) {
				Enemy enemy = _enemylist.get(i);
				if(enemy.isDistroy) {
					enemy_dead_number++;
					recovering.generation(enemy);
					_enemylist.remove(enemy);
				}
			}
		}
		/**
		 * Same draw-or-die pattern as the player, with the boss's own move and attack patterns.
		 */
		public void boss_Render() {
			if(boss.hp.isGone()) {
				if(boss.crack(gmap)) boss.setComplete(true);
			}
			else {
				boss.render(gmap);
				boss.move(player);
				boss.shooting(gmap, player);
			}
			smap.small_chararcter_Render(boss, color(255, 30, 30));
		}
		/**
		 * Minimap that scales map-space positions into its small rectangle and draws markers
		 * there.
		 */
		private class Small_Map{
			private float x, y, w, h, bigMapWidth, bigMapHeight;
			private PImage map;
			public Small_Map(RectObject object, GameMap gmap){
				map = loadImage("pic/page/small_map.png");
				x = object.x; y = object.y;
				w = object.w; h = object.h;
				bigMapWidth = gmap.getWidth();
				bigMapHeight = gmap.getHeigh();
			}
			public void render() {
				imageMode(CORNER);
				image(map, x, y, w, h);
			}
			public void small_chararcter_Render(Character chararcter, int c_color) {
				float chararcter_x = translateX(chararcter.getX()), chararcter_y = translateY(chararcter.getY());
				stroke(0); strokeWeight(1);
				fill(c_color);
				ellipse(chararcter_x, chararcter_y, 10, 10);
			}
			public void small_object_Render(float _x, float _y, int c_color) {
				float chararcter_x = translateX(_x), chararcter_y = translateY(_y);
				stroke(0); strokeWeight(1);
				fill(c_color);
				triangle(chararcter_x, chararcter_y, chararcter_x+10, chararcter_y+10, chararcter_x-10, chararcter_y+10);
			}
			/**
			 * Linear scaling: with the minimap at x 650 and 200 wide, map x 2000 of 4000 lands at
			 * 650 + 100 = 750.
			 */
			private float translateX(float _x){ return x+w*_x/bigMapWidth; }
			private float translateY(float _y){ return y+h*_y/bigMapHeight; }
		}
		/**
		 * Health pickups dropped by dead enemies; touching one within 50 px heals by the amount
		 * given at construction (30 here).
		 */
		private class Recovering_Hp{
			private float recover_value = 10;
			private ArrayList<PVector> coordiante = new ArrayList<>();
			public Recovering_Hp(float value) { recover_value = value; }
			public void generation(Enemy enemy) { coordiante.add(new PVector(enemy.getX(),enemy.getY())); }
			public void render(GameMap gmap, Small_Map smap) {
				for (PVector Location : coordiante) {
					float x = gmap.getWindowX(Location.x), y = gmap.getWindowY(Location.y);
					noStroke();
					fill(255, 0, 0);
					beginShape();
					// Two Bézier halves mirrored about x-20 form the heart shape.
					vertex(x-20, y); bezierVertex(x-20, y-10, x+20, y-5, x-20, y+30);
					vertex(x-20, y); bezierVertex(x-20, y-10, x-60, y-5, x-20, y+30);
					endShape();
					
					smap.small_object_Render(Location.x, Location.y, color(255));
				}
			}
			public void remove(Player player){
				for (int i=coordiante.size()-1; i>=0; i--) {
					PVector Location = coordiante.get(i);
					// Walks backward so picking up one heart does not skip the next.
					if(player.distance(player.getX(), player.getY(), Location.x, Location.y)<50) {
						coordiante.remove(Location);
						player.healing(recover_value);
					}
				}
			}
		}
	}
	
	/**
	 * First level: shows the tutorial before spawning five error enemies, then the exam boss.
	 */
	public class College_Freshman extends College_Life{
		private Introduction intro_page;
		
		/**
		 * This constructor builds no boss; subclasses that use it assign their own.
		 */
		public College_Freshman(String levelname, String catname, int enemyNumber){
			super(levelname, catname, enemyNumber);
			intro_page = new Introduction();
		}
		public College_Freshman(String catname){
			super("大一", catname, 5);
			intro_page = new Introduction();
			boss = new Boss(gmap, 600);
		}
		/**
		 * Enemies appear one per frame until five have spawned, and the player only acts after the
		 * tutorial completes.
		 */
		public void enemy_state_render() {
			if(intro_page.isComplete()) {
				if(enemy_generate_times < enemy_number) enemy_Generation(enemylist);
				enemy_Render(enemylist);
				player_Render();
				for (Enemy enemy : enemylist) {
					player.bullet_shootCharater(enemy, 10);
					player.laser_shootCharater(enemy, 10);
				}
			}
			else intro_page.render();
		}
	}
	
	/**
	 * Second level: ten enemies, no tutorial, and a boss that adds a second attack below half
	 * health.
	 */
	public class College_Sophomore extends College_Freshman{
		public College_Sophomore(String catname){
			super("大二", catname, 10);
			boss = new Boss_double(gmap, 1000);
		}
		/**
		 * Overrides the freshman wave so the tutorial is skipped.
		 */
		public void enemy_state_render() {
			if(enemy_generate_times < enemy_number) enemy_Generation(enemylist);
			enemy_Render(enemylist);
			player_Render();
			for (Enemy enemy : enemylist) {
				player.bullet_shootCharater(enemy, 10);
				player.laser_shootCharater(enemy, 10);
			}
		}
	}
	
	/**
	 * Third level: two enemy lists, one with slowing shots, and the project boss.
	 */
	public class College_Junior extends College_Life{
		public ArrayList<Enemy> enemylist2 = new ArrayList<Enemy>();
		
		public College_Junior(String catname){
			super("大三", catname, 10);
			boss = new Boss_Project(gmap, 1000);
		}
		public College_Junior(String levelname, String catname, int enemyNumber){
			super(levelname, catname, enemyNumber);
		}
		public void enemy_state_render() {
			// Both generators run in one frame and each counts, so with enemy_number 10 the
			// counter goes 0, 2, …, 10, giving five of each kind.
			if(enemy_generate_times < enemy_number) {
				enemy_Generation(enemylist);
				enemy2_Generation();
			}
			enemy_Render(enemylist);
			enemy_Render(enemylist2);
			player_Render();
			// Bullets and laser deal 15 per hit here instead of 10.
			for (Enemy enemy : enemylist) {
				player.bullet_shootCharater(enemy, 15);
				player.laser_shootCharater(enemy, 15);
			}
			for (Enemy enemy2 : enemylist2) {
				player.bullet_shootCharater(enemy2, 15);
				player.laser_shootCharater(enemy2, 15);
			}
		}
		/**
		 * Same placement rule as enemy_Generation but adds a "ppt" enemy to the second list.
		 */
		public void enemy2_Generation() {
			float xpos = 0, ypos = 0, t_xpos, t_ypos, distance = 0;
			while(distance < width/2) {
				xpos = random(gmap.getWidth());
				ypos = random(gmap.getHeigh());
				t_xpos = gmap.getX()+xpos;  t_ypos = gmap.getY()+ypos;
				distance = sqrt(pow(t_xpos-gmap.getWindowX(player.getX()), 2)+pow(t_ypos-gmap.getWindowY(player.getY()), 2));
			}
			enemylist2.add(new Enemy(new RectObject(xpos, ypos, 100, 100), "ppt"));
			enemy_generate_times++;
			// Every enemy in the list, new or old, now slows the player for 500 ms when its bullet
			// lands.
			for (Enemy enemy : enemylist2) enemy.setAffect(0, 500);
		}
	}
	
	/**
	 * Fourth level: five slowing enemies and a boss with two shields and explosions, with its own
	 * fail and win overlays.
	 */
	public class College_Senior extends College_Junior{
		public College_Senior(String catname){
			// Goes through the Junior constructor that builds no boss, then assigns the research
			// boss.
			super("大四", catname, 5);
			boss = new Reearch_Institution(gmap, 1000);
			// Replaces the fail and win overlays from College_Life with new titles, so their
			// pictures must be set again.
			fail_page = new Small_Window(false, "大五", button_2_str);
			win_page = new Small_Window(true, "入學許可", button_3_str);
			
			win_page.setBackGroundImage("pic/page/"+catname+"/win ("+ Level +").jpg");
			fail_page.setBackGroundImage("pic/page/"+catname+"/lose.png");
		}
		public College_Senior(String levelname, String catname, int enemyNumber){
			super(levelname, catname, enemyNumber);
		}
		/**
		 * Only the slowing list is used at this level.
		 */
		public void enemy_state_render() {
			if(enemy_generate_times < enemy_number) {
				enemy2_Generation();
			}
			enemy_Render(enemylist2);
			player_Render();
			for (Enemy enemy2 : enemylist2) {
				player.bullet_shootCharater(enemy2, 15);
				player.laser_shootCharater(enemy2, 15);
			}
		}
	}
	
	/**
	 * Final level: five tougher paper enemies, a growing entrance instead of the warning, and the
	 * professor boss; the win overlay only leads back to the main page.
	 */
	public class College_Graduate extends College_Senior{
		/**
		 * Hides the parent's field; the win page built below uses this single-option list, so
		 * there is no next level after this one.
		 */
		public String [] button_3_str = new String[] {"主畫面"};
		PImage ntust;
		private int boss_width = 0;
		public ArrayList<Enemy> enemylist3;
		
		public College_Graduate(String catname){
			super("研究所", catname, 5);
			ntust = loadImage("pic/character/enemy/ntust.png");
			enemylist3 = new ArrayList<Enemy>();
			// Built after the Senior constructor, replacing the research boss it assigned.
			boss = new Professor(gmap, 1200);
			fail_page = new Small_Window(false, "當兵", button_2_str);
			win_page = new Small_Window(true, "畢業證書", button_3_str);
			
			win_page.setBackGroundImage("pic/page/"+catname+"/win ("+ Level +").jpg");
			fail_page.setBackGroundImage("pic/page/"+catname+"/lose.png");
		}
		public College_Graduate(String levelname, String catname, int enemyNumber){
			super(levelname, catname, enemyNumber);
			ntust = loadImage("pic/character/enemy/ntust.png");
			enemylist3 = new ArrayList<Enemy>();
		}
		/**
		 * Only draws and damages enemies; render() here calls player_Render itself in every state.
		 */
		public void enemy_state_render() {
			if(enemy_generate_times < enemy_number) {
				enemy3_Generation();
			}
			enemy_Render(enemylist3);
			for (Enemy enemy3 : enemylist3) {
				player.bullet_shootCharater(enemy3, 15);
				player.laser_shootCharater(enemy3, 15);
			}
			
		}
		/**
		 * Variant of the level render: the player is drawn before the state switch, and state 1
		 * grows the boss image instead of showing the warning banner.
		 */
		@Override
		public void render() {
			background(255);
			gmap.drawBackGroundImage();
			smap.render();
			if(player.isComplete()) state = 4;
			player_Render();
			switch (state) {
				case 0:
					enemy_state_render();
					if(enemy_dead_number == enemy_number) { state = 1; warning_time = millis(); }
					break;
				case 1:
					imageMode(CENTER);
					// Grows the image at the map centre by 5 px a frame; reaching 200 takes 40
					// frames and matches the professor's 200×200 body at that spot.
					gmap.drawImage(ntust, gmap.getWidth()/2.0f, gmap.getHeigh()/2.0f, boss_width, boss_width);
					boss_width += 5;
					state = (boss_width >= 200)? 2 : 1;
					break;
				case 2:
					boss_Render();
					player.bullet_shootCharater(boss, 10);
					player.laser_shootCharater(boss, 10);
					state = (boss.isComplete())? 5 : 2;
					break;
				case 3:
					pause_page.render();
					break;
				case 4:
					fail_page.render();
					fail_page.gpa(player.hp.getLifePercentage());
					break;
				case 5:
					win_page.render();
					win_page.gpa(player.hp.getLifePercentage());
					break;
			}
			option();
		}
		public void enemy3_Generation() {
			float xpos = 0, ypos = 0, t_xpos, t_ypos, distance = 0;
			while(distance < width/2) {
				xpos = random(gmap.getWidth());
				ypos = random(gmap.getHeigh());
				t_xpos = gmap.getX()+xpos;  t_ypos = gmap.getY()+ypos;
				distance = sqrt(pow(t_xpos-gmap.getWindowX(player.getX()), 2)+pow(t_ypos-gmap.getWindowY(player.getY()), 2));
			}
			// Paper enemies have 300 life instead of 100.
			enemylist3.add(new Enemy(new RectObject(xpos, ypos, 100, 100), 300, "paper"));
			enemy_generate_times++;
			// Their hits double the player's bullet cooldown for 2000 ms.
			for (Enemy enemy : enemylist3) enemy.setAffect(1, 2000);
		}
	}
	
	/**
	 * Basic enemy: chases the player until 50 px beyond the player's half width, fires one bullet
	 * per second within 600 px, and can attach a timed effect to its hits.
	 */
	class Enemy extends Character{
		/**
		 * bullet_time is the last shot in millis; bullet_cd is the 1000 ms gap between shots.
		 */
		public float bullet_time = 0, bullet_cd = 1000;
		public boolean isDistroy = false;
		public String imagePath = "pic/character/enemy/error.png";
		/**
		 * Optional (effect type, duration ms) pair passed to the player on each hit.
		 */
		private PVector affect;
		public PImage error;
		
		Enemy(RectObject object){
			// Plain enemies have 100 life and use the default image.
			super(object, 100);
			error = loadImage(imagePath);
			setShaking(false);
		}
		
		Enemy(RectObject object, float life_value, String enemyName) {
			super(object, life_value);
			imagePath = "pic/character/enemy/"+ enemyName +".png";
			error = loadImage(imagePath);
			setShaking(false);
		}
		
		Enemy(RectObject object, String enemyName) {
			super(object, 100);
			imagePath = "pic/character/enemy/"+ enemyName +".png";
			error = loadImage(imagePath);
			setShaking(false);
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			// Speed is forced to 5 on every draw.
			setMovingSpeed(5);
			gmap.drawImage(error, x, y, w, h);
			hp.render(gmap.getWindowX(x), gmap.getWindowY(y-h/2-5));
		}
		
		/**
		 * Caches the player distance used by shooting(); stops approaching within the player's
		 * half width plus 50 (100 px for the 100-px cat).
		 */
		public void move(Player player) {
			distance = distance(player.getX(), player.getY(), getX(), getY());
			if(distance > player.getWidth()/2+50) {
				angle = rotation(player.getX(), player.getY());
				x += cos(angle)*getMovingSpeed();
				y += sin(angle)*getMovingSpeed();
			}
		}
		
		/**
		 * Relies on the distance set by move() earlier in the same frame; bullets reuse the
		 * enemy's own image and fly at 10 px per frame.
		 */
		public void shooting(GameMap gmap, Player player) {
			if(millis() > (bullet_time+bullet_cd) && distance < 600) {
				bullet_time = millis();
				bulletlist.add(new Bullet(new RectObject(x, y, 50, 50), angle, imagePath));
			}
			for (Bullet bullet : bulletlist) bullet.setSpeed(10);
			bullet_program(gmap);
			bullet_shootCharater(player, 10);
		}
		
		/**
		 * Player overload: besides damage it forwards the effect with an absolute expiry time.
		 */
		public void bullet_shootCharater(Player player, float bullet_damage) {
			for (Bullet bb : bulletlist) {
				float dis = distance(player.getX(), player.getY(), bb.getX(), bb.getY());
				if(dis < player.getWidth()/2) {
					player.isHurt(bullet_damage);
					// The stored duration is turned into an expiry time: duration 500 at millis
					// 12000 expires at 12500.
					if(affect != null) player.setAffect((int)affect.x, (int)(millis()+affect.y));
					bb.isDistroy = true;
				}
			}
			bullet_Remove(bulletlist);
		}
		/**
		 * type selects the player effect (0 slow, 1 bullet cooldown, 2 laser cooldown); time is a
		 * duration in ms.
		 */
		public void setAffect(int type, int time) { affect = new PVector(type, time);  }
	}
	
	/**
	 * The playfield: a 4000×3500 map drawn through the shared camera offset, with helpers that
	 * convert map coordinates to window ones and scroll the camera as the player nears an edge.
	 */
	class GameMap{
		private float wid, hei, LeftSide, RightSide, TopSide, BottomSide;
		private PImage backgroundImage;
		private int backgroundColor;
		/**
		 * Building this field writes -50, -50 into the static offset; the image-map constructor
		 * then replaces it with a centred offset.
		 */
		Translate_Coordinate coordinate = new Translate_Coordinate(-50, -50);
		
		GameMap(){}
		GameMap(int backgroundColor) { 
			wid = 4000; hei = 3500; 
			this.backgroundColor = backgroundColor; 
		}
		GameMap(String mapLocation){ 
			wid = 4000; hei = 3500; 
			backgroundImage = loadImage(mapLocation); 
			// Centres the view: with a 900×700 window the offset becomes -1550, -1400.
			Translate_Coordinate.setX(-(wid-width)/2);
			Translate_Coordinate.setY(-(hei-height)/2);
		}
		public void drawBackGroundImage() { 
			imageMode(CORNER);
			image(backgroundImage, Translate_Coordinate.getX(), Translate_Coordinate.getY(), wid, hei); 
		}
		public void fillBackGround(){ background(backgroundColor); }
		/**
		 * Map-space to window-space by adding the camera offset; callers choose the image mode.
		 */
		public void drawImage(PImage img, float _x, float _y, float _width, float _height) { 
			image(img, _x+Translate_Coordinate.getX(), _y+Translate_Coordinate.getY(), _width, _height);
		}
		public void fillrect(float _x, float _y, float _width, float _height) {
			rect(_x+Translate_Coordinate.getX(), _y+Translate_Coordinate.getY(), _width, _height);
		}
		public void fillellipse(float _x, float _y, float _width, float _height) {
			ellipse(_x+Translate_Coordinate.getX(), _y+Translate_Coordinate.getY(), _width, _height);
		}
		/**
		 * Moves the drawing origin to a map point in window space; callers wrap this in
		 * pushMatrix/popMatrix.
		 */
		public void translation(float _x, float _y) {
			translate(_x+Translate_Coordinate.getX(), _y+Translate_Coordinate.getY());
		}
		/**
		 * Caches the map's window-space edges from the current offset; move() tests against the
		 * values from its previous call.
		 */
		public void update() {
			LeftSide	= Translate_Coordinate.getX(); RightSide  = Translate_Coordinate.getX()+wid;
			TopSide 	= Translate_Coordinate.getY(); BottomSide = Translate_Coordinate.getY()+hei;
		}
		/**
		 * Scrolls the camera by the player's speed only when the map still extends past the window
		 * on that side and the player is in the matching half of the window.
		 */
		public void move(int keys, Player player){	
			float speed = player.getMovingSpeed();
			float p_x = getWindowX(player.getX()), p_y = getWindowY(player.getY());
			boolean isMovingLeft	= ((keys>>0)&1) == 1;
			boolean isMovingRight	= ((keys>>1)&1) == 1;
			boolean isMovingUp		= ((keys>>2)&1) == 1;
			boolean isMovingDoen	= ((keys>>3)&1) == 1;
			// Example: player at window x 500 with RightSide 2450 scrolls the map 10 px left; the
			// player then also moves 10 px right in map space, so it stays at 500 on screen.
			if(isMovingRight && ((RightSide - speed >= width) && (p_x >= width/2))) Translate_Coordinate.setX(Translate_Coordinate.getX()-speed);
			if(isMovingLeft	&& ((LeftSide + speed <= 0)		 && (p_x <= width/2))) Translate_Coordinate.setX(Translate_Coordinate.getX()+speed);
			if(isMovingDoen && ((BottomSide - speed >= height) && (p_y >= height/2))) Translate_Coordinate.setY(Translate_Coordinate.getY()-speed);
			if(isMovingUp	&& ((TopSide + speed <= 0)		 && (p_y <= height/2))) Translate_Coordinate.setY(Translate_Coordinate.getY()+speed);
			update();
		}
		public float getWindowX(float _x) { return Translate_Coordinate.getX()+_x; }
		public float getWindowY(float _y) { return Translate_Coordinate.getY()+_y; }
		public float getX() { return Translate_Coordinate.getX(); }
		public float getY() { return Translate_Coordinate.getY(); }
		public float getWidth() { return wid; }
		public float getHeigh() { return hei; }
	}
	
	/**
	 * Static fields make one camera offset shared by every GameMap and by every page that draws
	 * through one.
	 */
	private static class Translate_Coordinate{
		private static float xpos, ypos;
		Translate_Coordinate(float _x, float _y){ xpos = _x; ypos = _y; }
		public static void setX(float x) { xpos = x; }
		public static void setY(float y) { ypos = y; }
		public static float getX() { return xpos; }
		public static float getY() { return ypos; }
	}
	
	/**
	 * The controllable cat: moves inside the window, fires bullets toward the mouse on a cooldown,
	 * fires a timed laser on a longer cooldown, and carries timed effects that slow it or stretch
	 * its cooldowns.
	 */
	class Player extends Character{
		private boolean laser_mode = false, isMovingLeft = false, isMovingRight = false, isMovingUp = false, isMovingDoen = false, bb_shoot = false, ll_shoot = false;
		private PImage right_cat, left_cat, right_laser_cat, left_laser_cat;
		/**
		 * bullet_para: x last shot time, y cooldown ms, h cooldown multiplier. laser_para: x last
		 * switch time, y cooldown ms, w beam duration ms, h cooldown multiplier.
		 */
		private RectObject bullet_para, laser_para;
		private Skill_Bar skill;
		private Laser laser;
		private ArrayList<PVector> affectlist;
		
		Player(String catname, GameMap gmap){
			// Starts at the map centre (2000, 1750), which with the centred camera lands at window
			// (450, 350), the middle of the screen.
			super(new RectObject(gmap.getWidth()/2, gmap.getHeigh()/2, 100, 100), 200);
			bullet_para = new RectObject(0, 1000, 0, 1);
			laser_para = new RectObject(0, 5000, 1000, 1);
			skill = new Skill_Bar();
			laser = new Laser();
			affectlist = new ArrayList<>();
			// Shaking makes its death animation tremble for a second before bursting.
			setShaking(true);
			setMovingSpeed(10);
			left_cat = loadImage("pic/character/"+ catname +"/left.png");
			right_cat = loadImage("pic/character/"+ catname +"/right.png");
			left_laser_cat = loadImage("pic/character/"+ catname +"/laser_left.png");
			right_laser_cat = loadImage("pic/character/"+ catname +"/laser_right.png");
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			if (laser_mode) {
				// Faces whichever side of its window position the mouse is on; in laser mode it
				// also draws the beam from its window position.
				gmap.drawImage((mouseX>gmap.getWindowX(x)) ? right_laser_cat : left_laser_cat, x, y, w, h);
				laser.render(gmap.getWindowX(x), gmap.getWindowY(y), ((mouseX<gmap.getWindowX(x)) ? true : false));
			}
			else gmap.drawImage((mouseX>gmap.getWindowX(x)) ? right_cat : left_cat, x, y, w, h);
			skill.render();
			// Each active effect adds a translucent tint over the sprite: red, green or blue by
			// type.
			for (PVector affect : affectlist) {
				switch (PApplet.parseInt(affect.x)) {
					case 0: fill(200.0f, 0.0f, 0.0f, 100); gmap.fillellipse(x, y, w, h); break;
			        case 1: fill(0.0f, 200.0f, 0.0f, 100); gmap.fillellipse(x, y, w, h); break;
			        case 2: fill(0.0f, 0.0f, 200.0f, 100); gmap.fillellipse(x, y, w, h); break;
				}
			}
		}
		/**
		 * Unpacks bits 0–5 of the input word and drops any effects whose time has run out.
		 */
		public void update(int keys) {
			isMovingLeft	= ((keys>>0)&1) == 1;
			isMovingRight	= ((keys>>1)&1) == 1;
			isMovingUp		= ((keys>>2)&1) == 1;
			isMovingDoen	= ((keys>>3)&1) == 1;
			bb_shoot		= ((keys>>4)&1) == 1;
			ll_shoot		= ((keys>>5)&1) == 1;
			removeAffect();
		}
		/**
		 * Moves only while the sprite centre stays half its size inside the window; camera
		 * scrolling is done by GameMap.move beforehand.
		 */
		public void move(GameMap gmap){
			if(isMovingLeft	 && ((gmap.getWindowX(x) >= w/2))) x -= getMovingSpeed();
			if(isMovingRight && ((gmap.getWindowX(x) <= width-w/2))) x += getMovingSpeed();
			if(isMovingUp	 && ((gmap.getWindowY(y) >= h/2))) y -= getMovingSpeed();
			if(isMovingDoen  && ((gmap.getWindowY(y) <= height-h/2))) y += getMovingSpeed();
		}
		
		/**
		 * Aims from the player to the mouse, fires bullets, and switches the laser on and off by
		 * its timers.
		 */
		public void shooting(GameMap gmap) {
			// Subtracting the camera offset turns the mouse into map space: mouseX 450 with offset
			// -1550 is map x 2000.
			angle = rotation(mouseX-gmap.getX(), mouseY-gmap.getY());
			// Cooldown is base times multiplier: 1000 ms normally, 2000 ms under a type-1 effect.
			if(bb_shoot && millis() > (bullet_para.x+(bullet_para.y*bullet_para.h))) {
				bullet_para.x = millis();
				bulletlist.add(new Bullet(new RectObject(x, y, 50, 50), angle, "pic/google.png"));
			}
			// Every bullet in the list, new or old, moves 30 px per frame.
			for (Bullet bullet : bulletlist) bullet.setSpeed(30);
			bullet_program(gmap);
			// Fires when the right button is held, the laser is off and 5000 ms times the
			// multiplier have passed since it last switched.
			if		(ll_shoot && millis() > (laser_para.x + (laser_para.y*laser_para.h)) && laser_mode == false){
				laser_para.x = millis();
				laser.reset();
				laser_mode = true;
			}
			else if (laser_mode && (millis() > (laser_para.x + (laser_para.w)))) {
				laser_para.x = millis();
				laser_mode = false;
			}
		}
		
		/**
		 * Damages any target within 350 px whose direction is within 1 radian of the beam, once
		 * per frame while the beam is firing.
		 */
		public void laser_shootCharater(Character enemy, float laser_damage) {
			if(laser_mode) {
				float dis = distance(enemy.getX(), enemy.getY(), x, y);
				float enemy_angle = rotation(enemy.getX(), enemy.getY());
				// atan2 of sin and cos folds the difference into −π..π, so angles on either side
				// of the ±π seam compare correctly; the beam angle is taken in window space and
				// the target's in map space, which match because both share one offset.
				float angle_diff = atan2(sin(laser.getAngle() - enemy_angle), cos(laser.getAngle() - enemy_angle));
				if(laser.isShooting() && dis < 350 && abs(angle_diff) < 1.0) enemy.isHurt(laser_damage);
			}
		}
		
		/**
		 * Effects stack multiplicatively: two slows leave the speed at a quarter, two type-1 hits
		 * quadruple the bullet cooldown.
		 */
		public void setAffect(int type, int time) {
			switch (type) {
				case 0: affectlist.add(new PVector(type, time)); moving.y = moving.y/2.0f; break;
				case 1: affectlist.add(new PVector(type, time)); bullet_para.h = bullet_para.h*2.0f; break;
				case 2: affectlist.add(new PVector(type, time)); laser_para.h = laser_para.h*1.5f; break;
			}
		}
		
		/**
		 * An expired entry sets its multiplier straight back to 1.
		 */
		public void removeAffect() {
			for (int i=affectlist.size()-1; i>=0; i--) {
				PVector affect = affectlist.get(i);
				if(affect.y <= millis()) {
					switch (PApplet.parseInt(affect.x)) {
						case 0: moving.y = 1; break;
						case 1: bullet_para.h = 1; break;
						case 2: laser_para.h = 1; break;
					}
					affectlist.remove(affect);
				}
			}
		}
		public void healing(float value) { hp.heal(value); }
		/**
		 * The player's beam drawn in window space: a charging circle for the first frames, then a
		 * beam toward the mouse that reports itself as shooting.
		 */
		private class Laser{
			private int circle_width = 0, laser_beam_width = 25, laser_beam_length = 350, laser_state = 0;
			private float laser_angle = 0;
			private boolean Shooting = false, Complete = false;
			public void render(float x, float y, boolean left) {
				switch (laser_state) {
		          case 0:
		        	Complete = false;
		        	Shooting = false;
		        	fill(0.0f, 255.0f, 0.0f);
			        // The charging circle grows 5 px a frame and is white at multiples of 10, so
			        // it blinks every other frame.
			        if(circle_width % 10 <= 0) fill(255.0f, 255.0f, 255.0f);
			        circle_width += 5;
			        ellipse((left)? x-30 : x+30, y+50, circle_width, circle_width);
			        // Charging ends when the circle reaches 50 px, after 10 frames.
			        laser_state = (circle_width >= 50)? 1 : 0;
		            break;
		        case 1:
		            Shooting = true;
		            rectMode(CORNER); noStroke(); 
		            fill(0.0f, 255.0f , 0.0f);
		            // Recomputed each frame so the beam follows the mouse while it fires.
		            laser_angle = atan2(mouseY-y, mouseX-x);
		            pushMatrix();
		            translate(x, y);
		            rotate(laser_angle);
		            ellipse(60, 0, circle_width*0.5f, circle_width);
		            // The beam starts 60 px out from the centre and is 350 long and 25 wide.
		            rect(60, (-laser_beam_width)/2, laser_beam_length, laser_beam_width);
		            
		            fill(255);
		            // A randomly scaled white core gives the beam a flicker.
		            float ratio = random(0.6f, 0.8f); 
		            ellipse(60.0f, 0.0f, (circle_width*0.5f) * ratio, circle_width * ratio);
		            rect(60.0f, (-laser_beam_width*ratio)/2.0f, laser_beam_length, laser_beam_width*ratio);
		            popMatrix();
		          }
			}
			/**
			 * Returns to charging and clears the shooting flag on the next render.
			 */
			public void reset() { laser_state = 0; circle_width = 0; Complete = true; }
			public float getAngle() { return laser_angle; }
			public boolean isShooting() { return Shooting; }
		}
		/**
		 * HUD panel in the top-left showing health, the bullet recharge and the laser recharge or
		 * remaining beam time.
		 */
		private class Skill_Bar{
			private float ratio;
			private int row_width = 150, row_height = 20;
			private PImage life_icon, bullet_icon, laser_icon;
			Skill_Bar(){
				life_icon = loadImage("pic/skill_icon/heart.png");
				bullet_icon = loadImage("pic/skill_icon/google_icon.png");
				laser_icon = loadImage("pic/skill_icon/ChatGPT-Logo.png");
			}
			private void render() {
				rectMode(CORNER); stroke(0); strokeWeight(1); 
				fill(255);
				rect(20, 20, 250, 150, 10);
				imageMode(CORNER);
				image(life_icon, 50, 45, 30, 30);
				image(bullet_icon, 50, 80, 30, 30);
				image(laser_icon, 50, 120, 30, 30);
				
				strokeWeight(2); fill(255);
				rect(100, 50, row_width, row_height, 5);
				rect(100, 90, row_width*0.8f, row_height, 5);
				rect(100, 130, row_width*0.8f, row_height, 5);
				
				fill(255, 0, 0); 
				// Health bar is 150 px times the remaining fraction.
				rect(100, 50, row_width*hp.getLifePercentage(), row_height, 5);
				
				// Recharge fraction against the base cooldown; at or above 1 the bar fills green.
				ratio = (millis()-bullet_para.x)/bullet_para.y;
				fill((ratio >= 1) ? color(0, 200, 0) : 0);
				rect(100, 90, row_width*0.8f*((ratio >= 1) ? 1 : ratio), row_height, 5);
				
				if(laser_mode) { 
					fill(color(255, 255, 0)); 
					// While the beam is on, the bar shows time left: 400 ms into the 1000 ms beam
					// gives 0.6.
					ratio = (laser_para.x+laser_para.w-millis())/laser_para.w;
				}
				else {
					ratio = (millis()-laser_para.x)/laser_para.y;
					fill((ratio >= 1) ? color(255, 255, 0) : 0);
				}
				rect(100, 130, row_width*0.8f*((ratio >= 1) ? 1 : ratio), row_height, 5);
			}
		}
	}
	
	/**
	 * Six-slide tutorial overlay; a button advances the slides and the last one marks the page
	 * complete, which lets the first level start spawning.
	 */
	public class Introduction extends page {
		private int state = 0;
		private boolean pressed = false;
		private PFont myFont;
		private Button next_img, complete;
		private PImage intro_image1, intro_image2, intro_image3, intro_image4, intro_image5, intro_image6;
		
		public Introduction(){
			super();
			next_img = new Button(width/2, 600, 200, 60, "下一頁");
			complete = new Button(width/2, 600, 200, 60, "開始遊玩！");
			intro_image1 = loadImage("pic/intro/intro1.jpg");
			intro_image2 = loadImage("pic/intro/intro2.jpg");
			intro_image3 = loadImage("pic/intro/intro3.jpg");
			intro_image4 = loadImage("pic/intro/intro4.jpg");
			intro_image5 = loadImage("pic/intro/intro5.jpg");
			intro_image6 = loadImage("pic/intro/intro6.jpg");
		}
		
		@Override
		public void render() {
			float Line1 = height/2-100, Line2 = height/2+170;
			myFont = createFont("標楷體", 50);
			textFont(myFont);
			fill(0, 200);
			rectMode(CORNER);
			rect(0, 0, width, height);
			// Both buttons sit at the same spot; only the one for the current slide is drawn and
			// updated.
			if(state != 5) next_img.render();
			else complete.render();
			imageMode(CENTER);
			textAlign(CENTER, CENTER);
			fill(255);
			switch (state) {
				case 0:
					image(intro_image1, width/2, Line1, 500, 400);
					text("玩家需要操控視窗的貓咪\n通過每個學期的各種挑戰", width/2, Line2);
					break;
				case 1:
					image(intro_image2, width/2, Line1, 500, 400);
					text("透過WASD能操控貓咪移動\n躲避敵人的攻擊\nESC能暫停遊戲", width/2, Line2);
					break;
				case 2:
					image(intro_image3, width/2, Line1, 500, 400);
					text("有些敵人的攻擊會附帶特殊效果\n請小心閃避", width/2, Line2);
					break;
				case 3:
					image(intro_image4, width/2, Line1, 500, 400);
					text("滑鼠左鍵能夠發射子彈", width/2, Line2);
					break;
				case 4:
					image(intro_image5, width/2, Line1, 500, 400);
					text("滑鼠右鍵能夠射出雷射", width/2, Line2);
					break;
				case 5:
					image(intro_image6, width/2, Line1, 500, 400);
					text("擊敗最終BOSS通過每個學期吧!", width/2, Line2);
					break;
			}
			option();
		}
		@Override
		public void option() {
			switch(state) {
				// Advances one slide per press; pressed stays set until the button reads released,
				// so holding the mouse does not skip slides.
				default: if(next_img.isPressed()) { if(!pressed) { state++; pressed = true; }  } else { pressed = false; } break;
				// The same flag means a press still held from the previous slide cannot finish the
				// tutorial immediately.
				case 5: if(complete.isPressed()) { if(!pressed) { PageComplete = true; }  } else { pressed = false; } break;
			}
		}
	}
	
	/**
	 * Base boss: a 200×200 body at the map centre that creeps toward the player at 1 px per frame
	 * and fires timed rings of bullets, with a wide health bar along the bottom of the window.
	 */
	class Boss extends Character{
		public float move_angle = 0, bullet_time_1 = 0;
		public float bullet_level1_count = 0, bullet_level1_time = 0, bullet_level1_cd = 500;
		public int bullet_level1_damage = 10;
		/**
		 * Rest period in ms between salvos.
		 */
		public float bullet_cd = 1500;
		public PImage boss;
		public Boss_HP boss_hp;
		
		Boss(GameMap gmap, int life_value) {
			// Starts at the map centre with the given life.
			super(new RectObject(gmap.getWidth()/2, gmap.getHeigh()/2, 200, 200), life_value);
			boss = loadImage("pic/character/enemy/exam.png");
			boss_hp = new Boss_HP();
			setMovingSpeed(1);
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			gmap.drawImage(boss, x, y, w, h);
			boss_hp.render();
		}
		/**
		 * Always advances toward the player and caches the distance that the attack code reads.
		 */
		public void move(Player player) {
			distance = distance(player.getX(), player.getY(), getX(), getY());
			move_angle = rotation(player.getX(), player.getY());
			x += cos(move_angle)*getMovingSpeed();
			y += sin(move_angle)*getMovingSpeed();
		}
		/**
		 * Spawns new bullets, applies hits to the player, then moves and draws what is left.
		 */
		public void shooting(GameMap gmap, Player player) {
			level_1(player, 3);
			bullet_shootCharater(player, bullet_level1_damage);
			bullet_program(gmap);
		}
		/**
		 * Within 600 px, fires counts volleys at least 500 ms apart, then rests 1500 ms; resting
		 * or leaving range resets the count. With counts 3: volleys near 0, 500 and 1000 ms, then
		 * a rest.
		 */
		public void level_1(Player player, int counts) {
			if(millis() > (bullet_time_1+bullet_cd) && distance < 600) {
				if(bullet_level1_count < counts) {
					if (millis() > (bullet_level1_time+bullet_level1_cd)) {
						angle = rotation(player.getX(), player.getY());
						for(float i=0; i < 10; i+=1){
							bulletlist.add(new Bullet(new RectObject(x, y, 30, 30), angle, color(0,255,0)));
							// Ten bullets 36° apart (PI/5) form a full ring starting at the player
							// direction.
							angle += PI/5;
						}
						for (Bullet bullet : bulletlist) bullet.setSpeed(20);
						bullet_level1_count++;
						bullet_level1_time = millis();
					}
				}
				else bullet_time_1 = millis();
			}
			else bullet_level1_count = 0;
		}
		public void set_level1_Bullet_damage(int level1) { bullet_level1_damage = level1; }
		/**
		 * Bottom-of-window bar that reads the boss's main hp rather than its own values.
		 */
		private class Boss_HP extends HP {
			Boss_HP(){
				super(hp.getLifeValue());
			}
			public void render() {
				// Fill width scales with life: for width 900 the bar is 700 wide, so half health
				// shows 350 px.
				float current_life =  (width-200)*hp.getLifeValue()/hp.getOriginalLifeValue();
				rectMode(CORNER);
				stroke(0); strokeWeight(5);
				fill(255);
				rect(100, height-100, width-200, 30, 3);
				fill(200, 0, 0);
				rect(100, height-100, current_life, 30, 3);
			}
		}
	}
	
	/**
	 * Adds a second attack below half health: bursts of three parallel yellow bullets from a
	 * separate list.
	 */
	public class Boss_double extends Boss {
		private float bullet_time_2 = 0, bullet_level2_count = 0, bullet_level2_time = 0, bullet_level2_cd = 500;
		public int bullet_level2_damage = 20;
		ArrayList<Bullet> bulletlist2 = new ArrayList<Bullet>();
						
		public Boss_double(GameMap gmap, int life_value) {
			super(gmap, life_value);
		}
		
		public void shooting(GameMap gmap, Player player) {
			level_1(player, 3);
			bullet_shootCharater(player, bullet_level1_damage);
			// The second pattern only runs while life is under 50%.
			if(hp.getLifePercentage() < 0.5) {
				level_2(player);
				bullet2_shootCharater(player, bullet_level2_damage);
			}
			bullet_program(gmap);
			bullet2_program(gmap);
		}
		
		/**
		 * Same volley and rest timing as level_1, but five bursts of three bullets.
		 */
		public void level_2(Player player) {
			if(millis() > (bullet_time_2+bullet_cd) && distance < 600) {
				if(bullet_level2_count < 5) {
					if (millis() > (bullet_level2_time+bullet_level2_cd)) {
						angle = rotation(player.getX(), player.getY());
						// The offset (50 sin a, 50 cos a) is perpendicular to the heading, so the
						// side bullets fly 50 px either side of the centre one.
						float dx = 50*cos(PI/2-angle);
						float dy = 50*sin(PI/2-angle);
						bulletlist2.add(new Bullet(new RectObject(x, y, 30, 30), angle, color(255,255,0)));
						bulletlist2.add(new Bullet(new RectObject(x+dx, y-dy, 30, 30), angle, color(255,255,0)));
						bulletlist2.add(new Bullet(new RectObject(x-dx, y+dy, 30, 30), angle, color(255,255,0)));
						
						bullet_level2_count++;
						bullet_level2_time = millis();
					}
				}
				else bullet_time_2 = millis();
			}
			else bullet_level2_count = 0;
		}
		
		/**
		 * Moves, ages and draws the second list, then removes expired ones.
		 */
		public void bullet2_program(GameMap gmap) {
			for (Bullet bullet2 : bulletlist2) {
				bullet2.move();
				bullet2.OutOfRange(gmap);
				bullet2.render(gmap);
			}
			bullet_Remove(bulletlist2);
		}
		
		public void bullet2_shootCharater(Character c1, float bullet_damage) {
			for (Bullet bullet2 : bulletlist2) {
				float dis = distance(c1.getX(), c1.getY(), bullet2.getX(), bullet2.getY());
				if(dis < c1.getWidth()/2) {
					c1.isHurt(bullet_damage);
					bullet2.isDistroy = true;
				}
			}
			bullet_Remove(bulletlist2);
		}
		public void set_level2_Bullet_damage(int level2) { bullet_level2_damage = level2; }
	}
	
	/**
	 * Third boss: uses only the three-bullet bursts, adds slowing smoke rings below 70% health and
	 * a charged laser below half health.
	 */
	public class Boss_Project extends Boss_double{
		PImage boos_level2;
		private int laser_state = 0, smoke_time, smoke_cd = 3000;
		private boolean delay_mode = false, laser_mode = false;
		private float laser_time = 0, laser_duration = 3000, laser_cd = 2000;
		private Project_Laser laser;
		private Delay_Smoke delay_smoke;
		
		public Boss_Project(GameMap gmap, int life_value) {
			super(gmap, life_value);
			boos_level2 = loadImage("pic/character/enemy/boss_project2.png");
			laser = new Project_Laser();
			delay_smoke =  new Delay_Smoke();
			boss = loadImage("pic/character/enemy/boss_project.png");
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			// Switches to its second image below half health.
			gmap.drawImage((hp.getLifePercentage() < 0.5)? boos_level2 : boss, x, y, w, h);
			boss_hp.render();
			// Both modes are set on the first frame the threshold is crossed and are never
			// cleared.
			if(hp.getLifePercentage() < 0.7) delay_mode = true;
			if(hp.getLifePercentage() < 0.5) {
				laser_mode = true;
			}
		}
		
		/**
		 * Order each frame: bursts, smoke (every 3000 ms), then the laser cycle.
		 */
		public void shooting(GameMap gmap, Player player) {
			level_2(player);
			bullet2_program(gmap);
			bullet2_shootCharater(player, bullet_level2_damage);
			if(delay_mode){
				delay_smoke.render(gmap);
				delay_smoke.affectPlayer(player);
				// A new ring of smoke spawns at the boss every 3000 ms, 350 px out (half the 700
				// given as width).
				if(millis() > (smoke_time+smoke_cd)) {
					smoke_time = millis();
					delay_smoke.generation(new RectObject(x, y, 700, 0));
				}
			}
			if(laser_mode) {
				// Laser cycle: wait 2000 ms, charge and fire for 3000 ms, then restart the wait.
				switch (laser_state) {
					case 0:
						if(millis() > (laser_time + laser_cd)) {
							laser_time = millis();
							laser_state = 1;
							laser.reset();
						}	
						break;
					case 1:
						laser.render(x, y, gmap, player);
						laser_shootCharater(player, 20);
						laser_state = (millis() > (laser_time + laser_duration))? 2 : 1;
						break;
					case 2:
						laser_time = millis();
						laser_state = 0;
						break;
				}
			}
		}
		
		/**
		 * Besides range and a one-radian cone, the player's perpendicular distance from the beam
		 * line must be under half its width, so only a player lying across the beam is hit.
		 */
		public void laser_shootCharater(Player player, float laser_damage) {
			float dis = distance(player.getX(), player.getY(), x, y);
			float player_angle = rotation(player.getX(), player.getY());
			float angle_diff = atan2(sin(laser.getAngle() - player_angle), cos(laser.getAngle() - player_angle));
			// dis × sin(angle difference) is the perpendicular distance from the player to the
			// beam line.
			float vertical_line = dis*sin(laser.getAngle() - player_angle);
			if(laser.isShooting() && dis < 350 && abs(angle_diff) < 1.0 && abs(vertical_line) < player.getWidth()/2) player.isHurt(laser_damage);
		}
		
		/**
		 * The boss beam: aims at the player while charging, then holds that angle while it fires.
		 */
		private class Project_Laser{
			private int circle_width = 0, laser_beam_width = 50, laser_beam_length = 300, laser_state = 0;
			private float laser_angle = 0;
			private boolean Shooting = false;
			public void render(float x, float y, GameMap gmap, Player player) {
				rectMode(CORNER); noStroke();
				fill(0.0f, 255.0f, 0.0f);
				
				pushMatrix();
				// Drawn around the boss's window position inside its own matrix push and pop.
				gmap.translation(x, y);
				switch (laser_state) {
		          case 0:
		        	Shooting = false;
			        fill(0.0f, 255.0f, 0.0f);
			        // The charging circle grows 3 px a frame and is green only when its width is a
			        // multiple of 5, once every five frames.
			        if(circle_width % 5 > 0) fill(255.0f, 255.0f, 255.0f);
			        circle_width += 3;
			        // Aim is taken in map space from the boss to the player during charging only.
			        laser_angle = atan2(player.getY()-y, player.getX()-x);
			        rotate(laser_angle);
			        strokeWeight(2); stroke(0);
			        ellipse(60, 0, circle_width, circle_width);
		            laser_state = (circle_width >= 50)? 1 : 0;
		            break;
		          case 1:
		        	Shooting = true;
		            rotate(laser_angle);
		            ellipse(60, 0, circle_width*0.5f,circle_width);
		            rect(60, (-laser_beam_width)/2, laser_beam_length, laser_beam_width);
		            fill(255);
		            float ratio = random(0.6f, 0.8f); 
		            ellipse(60.0f, 0.0f, (circle_width*0.5f) * ratio, circle_width * ratio);
		            rect(60.0f, (-laser_beam_width*ratio)/2.0f, laser_beam_length, laser_beam_width*ratio);
		          }
				popMatrix();
			}
			public void reset() { laser_state = 0; circle_width = 0; }
			public float getAngle() { return laser_angle; }
			public boolean isShooting() { return Shooting; }
		}
		
		/**
		 * Smoke puffs left in a ring around the boss; each one slows the player once per visit.
		 */
		private class Delay_Smoke{
			private float x, y, rad;
			ArrayList<RectObject> smokelist = new ArrayList<>();
			/**
			 * Places puffs at π/3 steps around the given centre at half the given width.
			 */
			public void generation(RectObject object) {
				x = object.x; y = object.y;
				rad = object.w/2;
				for(float i=-PI; i<=PI; i+= PI/3.0f) {
					float _x = x + rad*cos(i);
					float _y = y + rad*sin(i);
					// Each puff reuses RectObject: w holds the expiry time (2000 ms ahead) and h
					// is a flag recording that the player is inside.
					smokelist.add(new RectObject(_x, _y, millis()+2000, 0));
				}
			}
			public void render(GameMap gmap) {
				fill(200, 50, 50, 100);
				for(RectObject smoke : smokelist) gmap.fillellipse(smoke.x, smoke.y, 100, 100);
				removeSmoke();
			}
			/**
			 * A puff slows the player for 500 ms on entry; the flag blocks repeats until the
			 * player leaves.
			 */
			public void affectPlayer(Player player) { 
				for (RectObject smoke : smokelist) {
					float dis = player.distance(player.getX(), player.getY(), smoke.x, smoke.y);
					float range = 50 + player.getWidth()*0.5f;
					// Reach is 50 plus half the player's width: 100 px for the 100-px cat.
					if(dis <= range && smoke.h == 0) {
						player.setAffect(0, millis()+500);
						smoke.h = 1;
					}
					if(dis > range) smoke.h = 0;
				}
			}
			public void removeSmoke() {
				for (int i=smokelist.size()-1; i>=0; i--) {
					RectObject smoke = smokelist.get(0);
					if(smoke.w < millis()) {
						smokelist.remove(smoke);
					}
				}
			}
		}
	}
	
	/**
	 * Fourth boss: fires a spiral of single bullets, raises a 300-life shield below 60% and a
	 * 500-life shield below 30%, and in its last phase drops rings of explosions that shoot upward
	 * beams.
	 */
	public class Reearch_Institution extends Boss{
		public int state = 0;
		private float laser_time = 0, laser_duration = 3000, laser_cd = 5000;
		public Shell shell, shell2;
		private Explosion bomb;
		
		Reearch_Institution(GameMap gmap, int life_value) {
			super(gmap, life_value);
			// Shields copy the boss's centre and size; update() keeps them on the boss each frame.
			shell = new Shell(new RectObject(x, y, w, h), 300);
			shell2 = new Shell(new RectObject(x, y, w, h), 500);
			bomb = new Explosion();
			// Spiral bullets leave 100 ms apart instead of 500.
			bullet_level1_cd = 100;
			boss = loadImage("pic/character/enemy/research_institution.png");
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			gmap.drawImage(boss, x, y, w, h);
			boss_hp.render();
			// Phases advance 0 → 1 → 2 from the life thresholds checked while rendering; the phase
			// decides which shield absorbs damage.
			switch (state) {
				case 0:
					state = (hp.getLifePercentage() < 0.6)? 1 : 0;
					break;
				case 1:
					if(!shell.hp.isGone()) {
						shell.update(x, y);
						shell.render(gmap);
					}
					state = (hp.getLifePercentage() < 0.3)? 2 : 1;
					break;
				case 2:
					if(!shell2.hp.isGone()) {
						shell2.update(x, y);
						shell2.render(gmap);
					}
					bomb.render(gmap);
					break;
			}
		}
		
		/**
		 * The spiral runs in every phase with 10 shots per salvo; explosions start only in phase
		 * 2.
		 */
		public void shooting(GameMap gmap, Player player) {
			level_1(player, 10);
			bullet_program(gmap);
			bullet_shootCharater(player, 10);
			if(state == 2) {
				// Every 5000 ms a new explosion ring spawns 250 px around the boss.
				if (millis() > (laser_time+laser_cd)) {
					laser_time = millis();
					bomb.reset();
					bomb.generation(new RectObject(x, y, 500, 0));
				}
				laser_shootCharater(player, 20);
			}
		}
		/**
		 * Hits while any explosion beam is live cost 20 per frame.
		 */
		public void laser_shootCharater(Player player, float laser_damage) {
			if(bomb.hitPlayer(player)) player.isHurt(laser_damage);
		}
		
		/**
		 * While a live shield exists for the current phase it takes the hit; once it is gone,
		 * damage reaches the boss.
		 */
		public void isHurt(float value) { 
			switch (state) {
				case 1:
					if(!shell.hp.isGone()) shell.isHurt(value); else hp.damage(value);
					break;
				case 2:
					if(!shell2.hp.isGone()) shell2.isHurt(value); else hp.damage(value);
					break;
				default: hp.damage(value);
			}
		}
		/**
		 * Spiral: each shot turns PI/5 from the last, so 10 shots spaced 100 ms apart cover a full
		 * turn; after the salvo it rests and re-aims at the player.
		 */
		public void level_1(Player player, int counts) {
			if(millis() > (bullet_time_1+bullet_cd) && distance < 600) {
				if(bullet_level1_count < counts) {
					if (millis() > (bullet_level1_time+bullet_level1_cd)) {
						bulletlist.add(new Bullet(new RectObject(x, y, 30, 30), angle, color(0,255,0)));
						angle += PI/5;
						bullet_level1_count++;
						bullet_level1_time = millis();
					}
					for (Bullet bullet : bulletlist) bullet.setSpeed(20);
				}
				else {
					bullet_time_1 = millis();
					angle = rotation(player.getX(), player.getY());
				}
			}
			else bullet_level1_count = 0;
		}
		/**
		 * Ring of explosion points: a charging circle grows for a while, then each point fires a
		 * beam straight up until its time runs out.
		 */
		private class Explosion{
			private float x, y, rad;
			private int state = 0, circle_width = 0, laser_beam_width = 50, laser_beam_length = 300;
			private boolean Shooting = false;
			ArrayList<RectObject> bomblist = new ArrayList<>();
			
			/**
			 * Points at π/3 steps around the centre, each storing its expiry (3000 ms ahead) in w.
			 */
			public void generation(RectObject object) {
				x = object.x; y = object.y; rad = object.w/2;
				for (float i=-PI; i<=PI; i+=PI/3.0f) {
					float _x = x + rad*cos(i);
					float _y = y + rad*sin(i);
					bomblist.add(new RectObject(_x, _y, millis()+3000, 0));
				}
			}
			/**
			 * Charging grows the circle 3 px a frame and reaches 100 after 34 frames; the beams
			 * then stay on for the rest of the points' lifetime.
			 */
			public void render(GameMap gmap) {
				strokeWeight(1);
				switch (state) {
			          case 0:
			        	Shooting = false;
			            fill(0.0f, 0.0f, 255.0f);
			            if (circle_width % 5 > 0) fill(255.0f, 255.0f, 255.0f);
			            circle_width += 3;
			            for (RectObject bomb : bomblist) gmap.fillellipse(bomb.x, bomb.y, circle_width, circle_width);
			            state = (circle_width >= 100)? 1 : 0;
			            break;
			          case 1:
			            Shooting = true;
			            for (RectObject bomb : bomblist) {
			            	strokeWeight(1);
			            	fill(0.0f, 0.0f, 255.0f);
				            rectMode(CORNER);
				            gmap.fillellipse(bomb.x, bomb.y, circle_width, circle_width);
			            	gmap.fillrect(bomb.x-laser_beam_width/2, bomb.y-laser_beam_length, laser_beam_width, laser_beam_length);
				            
				            noStroke();
				            fill(255);
				            float ratio = random(0.6f, 0.8f); 
				            gmap.fillellipse(bomb.x, bomb.y, circle_width * ratio, circle_width * ratio);
				            gmap.fillrect((bomb.x-laser_beam_width/2*ratio), (bomb.y-laser_beam_length), laser_beam_width*ratio, laser_beam_length);
			            }
			            break;
					}
				removeObject();	
			}
			public void removeObject() {
				for (int i=bomblist.size()-1; i>=0; i--) {
					RectObject bomb = bomblist.get(i);
					if(bomb.w < millis()) {
						bomblist.remove(bomb);
					}
				}
			}
			/**
			 * Hit when the player's centre lies in the 300 px above a point and within 25 px of it
			 * sideways, and only once the beams are live.
			 */
			public boolean hitPlayer(Player player) { 
				for(RectObject bomb : bomblist) {
					if(player.getY() < bomb.y && player.getY() > bomb.y-laser_beam_length && abs(player.getX() - bomb.x) < laser_beam_width/2 && Shooting) return true;
				}
				return false;
			}
			public void reset() { state = 0; circle_width = 0; }
			public boolean isShooting() { return Shooting; }
		}
		/**
		 * A ring-shaped shield that follows the boss and flashes red when hit, fading back to
		 * blue.
		 */
		private class Shell extends Character{
			int red_color = 0;
			private Shell_HP shell_hp;
			
			Shell(RectObject object, float life_value) {
				super(object, life_value);
				shell_hp = new Shell_HP(life_value);
			}

			public void render(GameMap gmap) {
				stroke(red_color, 0, 255-red_color);
				strokeWeight(10);
				noFill();
				gmap.fillellipse(x, y, w+20, h+20);
				shell_hp.render();
			}
			/**
			 * The red component drops 5 a frame, so a hit's flash of 255 fades out in 51 frames.
			 */
			public void update(float xp, float yp) { 
				x = xp; y = yp;
				red_color = (red_color <= 0) ? 0 : red_color-5;
			}
			public void isHurt(float value) { 
				hp.damage(value); 
				red_color = 255;
			}
			
			/**
			 * Shield bar drawn over the boss bar, reading the shield's own hp.
			 */
			private class Shell_HP extends HP{
				Shell_HP(float life_value) { super(life_value); }
				
				public void render() {
					float current_life =  (width-200)*hp.getLifeValue()/hp.getOriginalLifeValue();
					rectMode(CENTER);
					stroke(0); strokeWeight(5);
					fill(0, 200);
					rect(width/2, height-100+15, width-200, 30, 3);
					fill(0, 0, 200);
					rect(width/2, height-100+15, current_life, 30, 3);
				}
			}
		}
	}
	
	/**
	 * Final boss: starts with a shield, grows a ring of fire below 60% health that burns a nearby
	 * player each frame, and raises a second shield below 30%.
	 */
	public class Professor extends Reearch_Institution{
		private int fire_size = 0, fire_range = 600;
		private float fire_angle = -PI;
		private PImage ring_of_fire;
		
		public Professor(GameMap gmap, int life_value) {
			super(gmap, life_value);
			ring_of_fire = loadImage("pic/character/enemy/Ring_of_flame.png");
			boss = loadImage("pic/character/enemy/ntust.png");
		}
		
		public void render(GameMap gmap) {
			imageMode(CENTER);
			gmap.drawImage(boss, x, y, w, h);
			boss_hp.render();
			// Phases: 0 first shield, 1 ring grows, 2 ring spins and burns, 3 second shield.
			switch (state) {
				case 0:
					if(!shell.hp.isGone()) {
						shell.update(x, y);
						shell.render(gmap);
					}
					state = (hp.getLifePercentage() < 0.6)? 1 : 0;
					break;
				case 1:
					imageMode(CENTER);
					gmap.drawImage(ring_of_fire, x, y, fire_size, fire_size);
					fire_size += 5;
					// The ring grows 5 px a frame to 600, taking 120 frames.
					state = (fire_size >= fire_range)? 2 : 1;
					break;
				case 2:
					imageMode(CENTER);
					pushMatrix();
					gmap.translation(x, y);
					rotate(fire_angle);
					image(ring_of_fire, 0, 0, fire_size, fire_size);
					popMatrix();
					gmap.drawImage(boss, x, y, w, h);
					// Spins π/5 a frame and wraps back to −π once past π.
					fire_angle = (fire_angle >= PI)? -PI : fire_angle+PI/5.0f;
					state = (hp.getLifePercentage() < 0.3)? 3 : 2;
					break;
				case 3:
					if(!shell2.hp.isGone()) {
						shell2.update(x, y);
						shell2.render(gmap);
					}
					break;
			}
		}
		
		/**
		 * Salvos grow from 20 to 30 shots in the last phase.
		 */
		public void shooting(GameMap gmap, Player player) {
			level_1(player, (state == 3)? 30 : 20);
			bullet_program(gmap);
			bullet_shootCharater(player, 10);
			// Burns 10 per frame while the player is within half the ring's size (300 px).
			if(state == 2 && player.distance(x, y, player.getX(), player.getY()) <= (fire_range/2)) {
				player.isHurt(10); 
			}
		}
		/**
		 * There is no branch for phase 1, so hits while the ring is growing do nothing; in phase 2
		 * damage goes straight to the boss.
		 */
		public void isHurt(float value) { 
			switch (state) {
				case 0: 
					if(!shell.hp.isGone()) shell.isHurt(value); else hp.damage(value);
					break;
				case 2: 
					hp.damage(value); 
					break;
				case 3:
					if(!shell2.hp.isGone()) shell2.isHurt(value); else hp.damage(value);
					break;
			}
		}
	}
}
