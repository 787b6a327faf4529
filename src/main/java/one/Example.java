package one;

/**
 * The library's start: a token ring of processes sharing one resource. Each round prints which
 * process, by its place in the ring, holds the resource or has its token.
 */
public class Example {

	public static void main(String[] args) {
		int size = Integer.parseInt(args[0]);
		Container container = new Container();
		Process first = new Process();
		Process second = new Process();
		first.setNext(second);
		second.setNext(first);
		container.addToProcesses(first);
		container.addToProcesses(second);
		while (container.sizeOfProcesses() < size) {
			container.newRule();
		}
		container.mountRule();
		Resource resource = (Resource) container.iteratorOfResources().next();
		for (int i = 0; i < size; i++) {
			container.requestRule();
		}
		for (int round = 1; round <= size + 2; round++) {
			container.takeRule();
			if (resource.getHeldBy() != null) {
				System.out.println("round " + round + ": process " + place(first, resource.getHeldBy()) + " holds the resource");
			} else {
				System.out.println("round " + round + ": process " + place(first, resource.getToken()) + " has its token");
			}
			container.releaseRule();
			container.giveRule();
			container.passRule();
		}
	}

	private static int place(Process first, Process process) {
		int place = 0;
		for (Process current = first; current != process; current = current.getNext()) {
			place++;
		}
		return place;
	}
}
