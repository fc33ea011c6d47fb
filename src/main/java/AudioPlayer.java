import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound clip from the resources over javax.microedition.media. A clip the phone cannot play
 * (no sound device, an unknown type) leaves the player null, and the game plays on in silence.
 */
public class AudioPlayer {

	public boolean playing;
	private Player player;

	public AudioPlayer(String path, String type, boolean prefetch, boolean loop) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			if (loop) player.setLoopCount(-1);
			if (prefetch) player.prefetch();
		} catch (Exception e) {
			System.out.println("can't play " + path + " " + e);
			player = null;
		}
	}

	public void play() {
		playing = true;
		try {
			if (player != null) {
				// A clip played before starts again from its beginning.
				player.setMediaTime(0);
				player.start();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void stop() {
		playing = false;
		try {
			if (player != null) player.stop();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void close() {
		playing = false;
		if (player != null) player.close();
		player = null;
	}
}
