// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

/** Used as a type only: the relay keeps no channel attributes. */
public class RtmChannelAttribute {
}
