// Stand-in for Getui's push SDK (not served): the result of a command such as binding an alias.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
