import ddf.minim.AudioInput;
import ddf.minim.AudioListener;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;
import processing.core.PFont;

public class sketch__Color_of_Sound_p2 extends PApplet{

	//Using Minim library
	Minim minim;
	AudioInput input;
	SoundRenderer listener;
	float[] buffer;

	//Fast Fourier Transform
	FFT fft;
	float [] centerFrequency;
	float soundLevel; 

	int bufferSize = 256;
	/**
	 * 256 / 4 = 64 bands, one bar, bubble or box per band.
	 */
	int bands = bufferSize/4;
	float spectrumScale = 20;

	//for smoothing
	float[] fftSum = new float[bands];         
	float fftSmooth_factor = 0.1f; 

	//constraints on how we analyze sound
	int minFreq = 80;
	int maxFreq = 15000;
	int minHue = 330;
	int maxHue = 0;
	int minBright = 30;
	int maxBright = 100;

	float hue;
	int sat;
	float br;

	/**
	 * Twice the highest analyzed frequency (Nyquist): (15000 - 80) * 2 = 29840 Hz, so partials up
	 * to maxFreq can still appear in the FFT.
	 */
	int sampleRate = (maxFreq-minFreq)*2;

	//rendering modes
	String mode = "";
	PFont f;


	public void settings(){

		//basic canvas setup
		size(900,675,P2D);
	}

	public void setup(){

		//Minim and Audio Setup
		minim = new Minim(this);
		listener = new SoundRenderer();
		input = minim.getLineIn(Minim.STEREO, bufferSize,sampleRate);
		input.addListener(listener);

		//Trigger FFT
		fft = new FFT(input.bufferSize(), input.sampleRate());
		// Groups the spectrum into 64 averages of equal frequency width.
		fft.linAverages(bands);

		//Visual Detailing
		f = createFont("Avenir-Medium",14);
		textFont(f);
	}

	public void draw(){

		//Audio Intake Go
		colorMode(HSB, 360, 100, 100);
		listener.samples(buffer);
		background(0,0,0);

		//Rendering Mode Keys
		if (key == 's' || key == 'S'){
			mode = "Spectrum"; }
		if (key == 'b' || key == 'B'){
			mode = "Bubbles"; }
		if (key == 'c' || key == 'C'){
			mode = "Cubes"; }    
   

		//FFT equation gets response to sound
		fft.forward(input.mix);
		// Integer division: 900 / 64 = 14 px per band, which leaves a strip at the right edge.
		int band_width = width/bands;
		int loudestBand=0;

		//Run through logic for each sound band
		for(int i = 0; i < fft.avgSize(); i++){
			float centerFrequency = fft.getAverageCenterFrequency(i); 
          
			//smoothing 
			fftSum[i] += (fft.getAvg(i) - fftSum[i]) * fftSmooth_factor;

			//sound level
			soundLevel = input.mix.level();
			// A level of 0 to 0.1 maps to brightness 30 to 100. map() does not clamp, so louder
			// input goes past 100.
			br = map( soundLevel, 0 ,0.1f, minBright, maxBright);

			noStroke();   

			//get max sound band
			if(fft.getAvg(i) > fft.getAvg(loudestBand)){
				loudestBand = i;
			}

			//render in spectrum mode: bars go upwards with rainbow colors
			if (mode == "Spectrum"){
				// Low frequencies get hue 330 and high ones hue 0. For example, 80 Hz gives 330
				// and 15000 Hz gives 0.
				hue = map( centerFrequency, minFreq, maxFreq, minHue, maxHue);
				fill(hue, 100, br);
				float height_total = log(fftSum[i] * height) * spectrumScale;
				rect(i * band_width, height, band_width, -1 * height_total);
          }
          
			//render in bubble mode: circles sync to sound
			if (mode == "Bubbles"){
				hue = map( fft.getAverageCenterFrequency(loudestBand), minFreq, maxFreq, minHue, maxHue);
				fill(hue, 100, br);
				float bubble_size = fftSum[i] * spectrumScale * 2;
				ellipse( i * band_width, height/fftSum[i] * .1f, bubble_size, bubble_size);
			}

			//render in cube mode: rectangles get bigger and closer
			if (mode == "Cubes"){
				hue = map( fft.getAverageCenterFrequency(loudestBand), minFreq, maxFreq, minHue, maxHue);
				fill(hue, 100, br);
				float box_size = fftSum[i] * spectrumScale;
				// These transforms stack up on every loop pass. Processing clears them only when
				// the next frame begins.
				translate(8*width/9, height/2);
				rotate(3.0f*PI/4.0f);
				rect(i * band_width + (width/100), height/fftSum[i] * .075f, box_size, box_size);           
			}
		}

		//White GUI text
		fill(0,0,100);
		// Scaled by 1000 so the small RMS level shows as a whole number.
		text("Sound Level: "+ round(soundLevel*1000), width - 120,25);
		text("Mode: "+ mode, width - 120, 55);
		text("Press S: spectrum.", width - 120, 85);
		text("Press B: bubbles.", width - 120, 105);
		text("Press C: cubes.", width - 120, 125);
		fill(0,0,0);
	}

	//Audio listener that keeps the latest samples
	class SoundRenderer implements AudioListener
	{
		private float[] left;
		private float[] right;

		SoundRenderer()
		{
			left = null;
			right = null;
		}

		/**
		 * A mono callback replaces only the left channel and keeps the last right buffer.
		 */
		public synchronized void samples(float[] samp)
		{
			left = samp;
		}

		public synchronized void samples(float[] sampL, float[] sampR)
		{
			left = sampL;
			right = sampR;
		}

		public synchronized void draw()
		{
			if ( left == null )
	          {
	            return;
	          }

			//draw the waveforms
	        if ( right == null )
	        {
	          noFill();
	          stroke(255);
	          beginShape();
	          for(int i = 0; i < left.length; i++)
	          {
	            vertex(i, height/2 + left[i]*50);
	          }
	          endShape();         
	        }

	        else
	        {
	          noFill();
	          stroke(255);
	          beginShape();
	          for(int i = 0; i < left.length; i++)
	          {
	            vertex(i, height/4 + left[i]*50);
	          }
	          endShape();
	          beginShape();
	          for(int i = 0; i < right.length; i++)
	          {
	            vertex(i, 3*(height/4) + right[i]*50);
	          }
	          endShape(); 
	        }
	      }
	    }


	    static public void main(String args[]) {
	    	String[] appletArgs = new String[] { "sketch__Color_of_Sound_p2" };
	        if (args != null) {
	          PApplet.main(concat(appletArgs, args));
	        } else {
	          PApplet.main(appletArgs);
	        }
	}	
	
}
