/*
 * Stand-in for gifAnimation.Gif, the animated-GIF class of the gifAnimation library for
 * Processing, which no package registry serves. It holds only what the sketch calls, the
 * constructor and play(): the frames are decoded by com.madgag's GifDecoder, and once
 * play() is called the sketch's own frame loop shows each in turn, for its own delay, looping.
 */
package gifAnimation;

import com.madgag.gif.fmsware.GifDecoder;

import processing.core.PApplet;
import processing.core.PImage;

public class Gif extends PImage {
	private int[][] frames;
	private int[] delays;
	private int current = 0, nextFrameTime;
	private boolean playing = false;

	public Gif(PApplet parent, String filename) {
		GifDecoder decoder = new GifDecoder();
		decoder.read(parent.createInput(filename));
		init(decoder.getFrameSize().width, decoder.getFrameSize().height, ARGB);
		this.parent = parent;
		frames = new int[decoder.getFrameCount()][];
		delays = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = decoder.getFrame(i).getRGB(0, 0, width, height, null, 0, width);
			delays[i] = decoder.getDelay(i);
		}
		showFrame(0);
		parent.registerMethod("pre", this);
	}

	public void play() {
		playing = true;
		nextFrameTime = parent.millis() + delays[current];
	}

	public void pre() {
		if (!playing || parent.millis() < nextFrameTime) return;
		showFrame((current + 1) % frames.length);
		nextFrameTime = parent.millis() + delays[current];
	}

	private void showFrame(int index) {
		current = index;
		System.arraycopy(frames[index], 0, pixels, 0, pixels.length);
		updatePixels();
	}
}
