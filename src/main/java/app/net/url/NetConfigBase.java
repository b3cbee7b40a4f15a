/*
 * Empty base class of NetConfig; it declares no members.
 */
package app.net.url;

public class NetConfigBase{

}
