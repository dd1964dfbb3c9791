package unnamed;

/**
 * What a share control posts (FacebookWallPost is the one kind there is).
 */
public interface ShareContent {
}
