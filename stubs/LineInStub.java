// Stand-in for a sound card, for machines that have none: a Java Sound provider whose mixer plays
// the audio file named by the environment variable LINE_IN in as the line-in, looped and in real
// time, and whose output line drops what is written to it (without an output, Minim 2.2.2 falls
// back to a player that can start before it has its input). With LINE_IN unset it offers no mixer.
import java.io.File;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public class LineInStub extends MixerProvider {

	static final String FILE = System.getenv("LINE_IN");
	static final Mixer.Info INFO = new Mixer.Info("Line-in file", "stub", "plays LINE_IN as the line-in", "1") {};

	public Mixer.Info[] getMixerInfo() {
		return FILE == null ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return info == INFO ? new SoundCard() : null;
	}

	static class SoundCard implements Mixer, TargetDataLine, SourceDataLine {
		AudioFormat format;
		AudioInputStream in;
		long started, frames;

		public boolean isLineSupported(Line.Info info) { return info.getLineClass() == TargetDataLine.class || info.getLineClass() == SourceDataLine.class; }
		/**
		 * Any Line.Info returns a new card here, whereas a real Mixer.getLine throws
		 * IllegalArgumentException for a line it does not support.
		 */
		public Line getLine(Line.Info info) { return new SoundCard(); }
		public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }

		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			this.format = format;
			try {
				in = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(FILE)));
			} catch (Exception e) {
				throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
			}
		}

		public void start() {
			started = System.currentTimeMillis();
			frames = 0;
		}

		public int read(byte[] b, int off, int len) {
			try {
				for (int n = 0; n < len;) {
					int r = in.read(b, off + n, len - n);
					if (r < 0) {
						in.close();
						open(format, 0);
					} else {
						n += r;
					}
				}
				frames += len / format.getFrameSize();
				Thread.sleep(Math.max(0, started + frames * 1000 / (long) format.getSampleRate() - System.currentTimeMillis()));
			} catch (Exception e) {
				return 0;
			}
			return len;
		}

		public int write(byte[] b, int off, int len) { return len; }

		public AudioFormat getFormat() { return format; }
		public void close() { try { in.close(); } catch (Exception e) {} }

		public Line.Info getLineInfo() { return new DataLine.Info(TargetDataLine.class, format); }
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] { getLineInfo() }; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return getTargetLineInfo(); }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) {}
		public void unsynchronize(Line[] lines) {}
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public void open(AudioFormat format) throws LineUnavailableException { open(format, 0); }
		public void open() {}
		public boolean isOpen() { return in != null; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
		public void drain() {}
		public void flush() {}
		public void stop() {}
		/**
		 * These report false even after start(), unlike a real data line, which reports running
		 * while it moves data.
		 */
		public boolean isRunning() { return false; }
		public boolean isActive() { return false; }
		public int getBufferSize() { return 0; }
		public int available() { return 0; }
		/**
		 * Positions stay 0 here, whereas a real line counts the frames it has processed.
		 */
		public int getFramePosition() { return 0; }
		public long getLongFramePosition() { return 0; }
		public long getMicrosecondPosition() { return 0; }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	}
}
