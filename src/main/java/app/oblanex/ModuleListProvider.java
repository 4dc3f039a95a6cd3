package app.oblanex;

/**
 * The extraction step that lists the modules of a session.
 */
public interface ModuleListProvider extends ExtractionStep {
}
