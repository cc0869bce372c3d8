/*
 * Plays named clips from a plug-in's sounds folder. Each loaded clip is cached in a static table,
 * created on first play, so later calls skip the file lookup; a name whose file is not found
 * returns silently without being cached, so later calls search again.
 */
package com.jaltatia.ade.common.core.ui;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plays sound clips found in the sounds folder of a plug-in.
 */
public class Sounds {
	/**
	 * Maps each sound name to its loaded AudioClip.
	 */
	private static Hashtable sounds;

	private static URL getPluginFileURL(AbstractUIPlugin plugin, String filePath) {
		// FileLocator.find returns null when the path is not present in the bundle.
		return FileLocator.find(plugin.getBundle(), new Path(filePath), null);
	}

	/**
	 * play
	 * @param plugin AbstractUIPlugin
	 * @param soundName String
	 */
	public static void play(AbstractUIPlugin plugin, String soundName) {
		if(sounds == null){
			sounds = new Hashtable();
		}
		AudioClip clip = (AudioClip) sounds.get(soundName);
		if(clip == null){
			// A name such as "beep.wav" is looked up as "sounds/beep.wav" relative to the plug-in
			// bundle.
			URL url = getPluginFileURL(plugin, "sounds/" + soundName);
			if(url == null){
				return;
			}
			clip = java.applet.Applet.newAudioClip(url);
			if(clip != null){
				sounds.put(soundName, clip);
			}
		}
		if(clip != null){
			clip.play();
		}
	}
}
