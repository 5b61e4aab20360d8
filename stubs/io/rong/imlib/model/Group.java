// Stand-in for the RongCloud IM client's Group (io.rong.imlib.model.Group): a chat group. The app
// has none (its GroupInfoProvider answers null).
package io.rong.imlib.model;

public class Group {
}
