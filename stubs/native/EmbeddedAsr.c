/*
 * Stand-in for libEmbeddedAsr.so, the vendor build of the PocketSphinx engine. The engines only
 * load it with System.loadLibrary("EmbeddedAsr"); the decoder itself is the Java stand-in
 * com.asr.pocketsphinx.Decoder in stubs/main, so this library holds no code.
 */
