// Stand-in for the Umeng update SDK (an update server): the update description; the stand-in
// never has an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
