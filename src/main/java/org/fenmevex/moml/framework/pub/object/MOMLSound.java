/*
 * Sound object for scripts that owns a list of media players, each addressed by the ID the player
 * reports. createSound resolves a path against the calling element's location and the resource
 * manager. It then either reuses a player that already holds that path, when the shareResource
 * option is set, or builds and registers a new one. The other calls look a player up by ID and
 * forward to it, and they do nothing for IDs that match no player. onActivate pauses and resumes
 * active players along with the host, and onDestroyObject stops every player and empties the list.
 */
package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLSound extends BaseObject {
	public static final String CLASS_NAME = MOMLSound.class.getName();
	public static final String OBJ_NAME = "sound";

	private ArrayList playerList = null;

	public String mode = "2";

	public MOMLSound(MOMLContext context) {
		super(context);

		initPlayers();
	}

	@Override
	public String getDefaultName() {
		return MOMLSound.OBJ_NAME;
	}

	public static ObjectApiInfo objApiInfo;
	/**
	 * Built once and cached in the static field. The entries flagged true are the methods that
	 * take a CallContext first. The two play entries are the overloads told apart by argument
	 * count: 3 for the one that also sets loop and end function, and 1 for ID only.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("sound", "1.1.2", "1.0.4", "", MOMLSound.class.getSuperclass());
			objApiInfo.registerMethod("createSound", null, true, 3, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("play", null, true, 3, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("play", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("isPlay", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("stop", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("pause", null, 1, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("loop", null, 2, "1.0.4", "1.0.4", "");
			objApiInfo.registerMethod("stopAll", null, 0, "1.0.4", "1.0.4", "");
		}
		return objApiInfo;
	}

	private void initPlayers() {
		playerList = new ArrayList();
	}

	/**
	 * Linear scan by ID; true as soon as any registered player reports this ID.
	 */
	private boolean hasPlayer(int playerID) {
		MOMLMediaPlayer player;
		boolean has = false;

		for (int i = 0; i < playerList.size(); i++) {
			player = (MOMLMediaPlayer) playerList.get(i);

			if (player.getID() == playerID) {
				has = true;
				break;
			}
		}

		return has;
	}

	/**
	 * Returns the first player with this ID, or null when none matches.
	 */
	private MOMLMediaPlayer findPlayer(int playerID) {
		MOMLMediaPlayer player;
		MOMLMediaPlayer successPlayer = null;

		for (int i = 0; i < playerList.size(); i++) {
			player = (MOMLMediaPlayer) playerList.get(i);

			if (player.getID() == playerID) {
				successPlayer = player;
				break;
			}
		}

		return successPlayer;
	}

	/**
	 * Returns the player ID, or -1 when a new player cannot take the resolved path. The options
	 * are read as flags: autoPlay starts playback, loop sets repeat, and shareResource allows
	 * reuse of a player for the same file.
	 */
	public int createSound(CallContext context, String path, String options, String endFunc) {
		boolean autoPlay = MOMLMisc.isOptionTrue(options, "autoPlay");
		boolean loop = MOMLMisc.isOptionTrue(options, "loop");
		boolean nosave = MOMLMisc.isOptionTrue(options, "shareResource");

		String absPath = MOMLMisc.resolveUrl(context.getParent().uiElement.getRelativePath(), path);
		MOMLMediaPlayer player;
		int index = -1;
		boolean ret = false;

		// base path를 붙인다.[절대경로로]
		absPath = this.getMomlContext().getResFileManager().calculateResPath(absPath);
		index = findIdByPath(absPath);
		// Reuse path: a found ID above zero with shareResource set keeps the existing player. Its
		// loop flag and end function are still overwritten, either through play or directly.
		if (index > 0 && nosave) {
			if (autoPlay) {
				play(context, index, loop, endFunc);
			} else {
				loop(index, loop);
				setEndFunc(context, index, endFunc);
			}
			return index;
		} else {

			player = new MOMLMediaPlayer(this.getMomlContext());

			// path에서 파일을 찾아 설정한다.
			ret = player.setPath(absPath);

			if (ret == true) {
				player.setEndFunc(context, endFunc);
				player.loop(loop);
				playerList.add(player);
				// play looks the new player up by ID and applies the same end function and loop
				// again before starting it.
				if (autoPlay) play(context, player.getID(), loop, endFunc);
				return player.getID();
			}
			return -1;
		}
	}

	/**
	 * Compares resolved paths exactly; the first match wins, and -1 means no player holds the
	 * path.
	 */
	private int findIdByPath(String path) {
		int size = this.playerList.size();
		MOMLMediaPlayer player;

		for (int i=0; i<size; i++) {
			player = (MOMLMediaPlayer)playerList.get(i);
			if (player.getPath().equals(path)) {
				return player.getID();
			}
		}

		return -1;
	}

	/**
	 * Starts playback without touching loop or end function; onActivate uses this to resume.
	 */
	public void play(int playerID) {
		MOMLMediaPlayer player;

		if (hasPlayer(playerID)) {
			player = findPlayer(playerID);
			player.startPlay();
		}
	}

	public void play(CallContext context, int playerID, boolean loop, String endFunc) {
		MOMLMediaPlayer player;

		if(hasPlayer(playerID)){
			player = findPlayer(playerID);
			player.setEndFunc(context, endFunc);
			player.loop(loop);
			player.startPlay();
		}
	}

	/**
	 * The script-facing result is the text "true" or "false"; an unknown ID gives "false".
	 */
	public String isPlay(int playerID) {
		boolean ip = false;
		if(hasPlayer(playerID)){
			MOMLMediaPlayer player = findPlayer(playerID);
			ip = player.isPlay();
		}
		return ip ? "true" : "false";
	}

	public void stop(int playerID) {
		MOMLMediaPlayer player;

		player = findPlayer(playerID);
		if (player == null) return ;

		player.stop();
	}

	/**
	 * Stops every player but leaves them registered, so their IDs stay valid for later play calls.
	 */
	public void stopAll() {
		MOMLMediaPlayer player;

		for (int i = 0; i < playerList.size(); i++) {
			player = (MOMLMediaPlayer) playerList.get(i);
			if (player == null) continue;

			player.stop();
		}
	}

	public void pause(int playerID) {
		MOMLMediaPlayer player;

		player = findPlayer(playerID);
		if (player == null) return ;

		player.pause();
	}

	public void loop(int playerID, boolean loop) {
		MOMLMediaPlayer player;

		player = findPlayer(playerID);
		if (player == null) return ;

		player.loop(loop);
	}

	public void setEndFunc(CallContext context, int playerID, String endFuncName) {
		MOMLMediaPlayer player;
		player = findPlayer(playerID);
		if (player == null) return;
		player.setEndFunc(context, endFuncName);
	}

	@Override
	public void onDestroyObject() {
		MOMLMediaPlayer player;
		// The count is taken before the loop because each pass removes the head. With 3 players,
		// index 0 is stopped and removed three times, which leaves the list empty before the base
		// class is destroyed.
		int size = playerList.size();

		for (int i=0;i<size;i++) {
			player = (MOMLMediaPlayer) playerList.get(0);
			player.stop();
			playerList.remove(player);
		}
		super.onDestroyObject();
	}

	/**
	 * Only players whose play status is non-zero are touched: activation resumes them through
	 * play(int) and deactivation pauses them. Players at status zero stay as they are.
	 */
	public void onActivate(boolean activate) {
		int size = playerList.size();
		for (int i=0; i<size; i++) {
			MOMLMediaPlayer sound = (MOMLMediaPlayer)playerList.get(i);
			int status = sound.getPlayStatus();
			if (status!=0) {
				if (activate) {
					play(sound.getID());
				} else{
					pause(sound.getID());
				}
			}
		}
	}
}
