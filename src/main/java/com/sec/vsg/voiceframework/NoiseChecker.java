/*
 * Runs audio frames through the VALib ENV routines behind the BaseAudioProcess interface, using
 * one handle in id that initializeENV provides and destroy frees. Each frame method first checks
 * that VALib is present and that id is not -1, and returns 0 otherwise. This makes calls after
 * destroy do nothing. The public process methods hand their arguments to the superclass unchanged.
 */
package com.sec.vsg.voiceframework;

import com.sec.vsg.voiceframework.process.BaseAudioProcess;
import com.sec.vsg.voiceframework.process.ProcessLOGS;

public class NoiseChecker extends BaseAudioProcess {
	private static final String TAG = NoiseChecker.class.getSimpleName();

	public enum Mode {
		DEFAULT
	}

	public NoiseChecker(Mode mode, int pcmSamplerate) {
		super(mode, 16, pcmSamplerate);

		if (null != VALib) {
			getMode(mode);
			id = VALib.initializeENV();
			ProcessLOGS.info(TAG, "NC initialized");
		}
	}

	public NoiseChecker(Mode mode, int channel, int pcmSamplerate) {
		super(mode, channel, pcmSamplerate);

		if (null != VALib) {
			getMode(mode);
			id = VALib.initializeENV();
			ProcessLOGS.info(TAG, "NC initialized");
		}
	}

	@Override
	public int process(short[] audio, int offset, int sizeInShort) {
		return super.process(audio, offset, sizeInShort);
	}

	@Override
	public int process(short[] inputAudio, int sizeInShort) {
		return super.process(inputAudio, sizeInShort);
	}

	@Override
	protected int processUnit(short[] audio, int sizeInShort) {
		int result = 0;
		if (null != VALib && -1 != id) {
			result = VALib.processENVFrame(id, audio, sizeInShort);
		}
		return result;
	}

	@Override
	protected int processUnit(short[] inputAudio, int sizeInShort, short[] outputAudio, int sizeOutShort) {
		int result = 0;
		if (null != VALib && -1 != id) {
			result = VALib.processENVFrame(id, inputAudio, sizeInShort);
		}
		return result;
	}

	public int getEnvResult(short[] inputAudio, int sizeInShort) {
		int result = 0;
		if (null != VALib && -1 != id) {
			// The frame is processed first and its return value is discarded. The result is then
			// read back from the same handle.
			VALib.processENVFrame(id, inputAudio, sizeInShort);
			result = VALib.getEnvResultValue(id);

		}
		return result;
	}

	public int getEnvMinima(short[] inputAudio, int sizeInShort) {
		int result = 0;
		if (null != VALib && -1 != id) {
			result = VALib.processENVFrame(id, inputAudio, sizeInShort);
		}
		return result;
	}

	@Override
	public void destroy() {
		ProcessLOGS.info(TAG, "NC destroy()");
		// id is set to -1 before the free, so from then on every frame method skips the handle and
		// returns 0.
		long tmpId = id;
		id = -1;
		if (null != VALib && -1 != tmpId) {
			VALib.freeMemoryDoENV(tmpId);
		}
	}
}
