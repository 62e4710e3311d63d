package unnamed;

/**
 * The camera screen's settings handle given to the video fragment when it is created; the host
 * passes its CameraHandler. The fragment keeps it and asks nothing of it.
 */
public interface CameraConfig {
}
