package unnamed;

public class TaskState {
}
