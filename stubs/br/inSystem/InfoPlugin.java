/*
 * Stand-in for the partner's plug-in descriptor (package br.inSystem), which is outside code
 * that this project does not have. It answers only what the project calls: the application id.
 */
package br.inSystem;

public class InfoPlugin {

    /** Id of this application among the partner's plug-ins: the one the menus are stored under. */
    public static String getId_aplicativo() {
        return "CONTABIL";
    }
}
