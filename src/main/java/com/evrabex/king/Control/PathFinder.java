/*
 * Runs a grid A* search with four-way moves and a step cost of 1. Every node is kept in parallel
 * arrays indexed by creation order, and the open list is a 1-based binary min-heap of node indices
 * keyed by f. All buffers are sized for width × height cells at construction and reused by each
 * findPath call, which resets them first. When the destination cell is blocked, or the open list
 * runs empty, the search returns a path to the best node it reached instead of failing. The path
 * is returned as alternating x,y steps.
 */
package com.evrabex.king.Control;

public final class PathFinder {

	private int heapSize;
	private short width, height;

	/**
	 * Per cell, indexed [y][x]: 0 means not seen, 1 means on the heap, 2 means expanded.
	 */
	private byte[][] state;

	private final byte[] dirs = new byte[] { 0, -1, // 上
			0, 1, // 下
			-1, 0, // 左
			1, 0, // 右
	};

	private short pathLength;

	private short nodeCount;
	private short[] nodeX;
	private short[] nodeY;
	private short[] nodeF;
	private short[] nodeG;

	private short[] parent;

	private short[] heap;

	private short[] path;

	/** 结果缓冲, 初始时与heap共用. */
	private short[] result;

	public PathFinder(int w, int h) {
		width = (short) w;
		height = (short) h;
		state = new byte[h][w];

		nodeX = new short[w * h];
		nodeY = new short[w * h];
		nodeF = new short[w * h];
		nodeG = new short[w * h];

		parent = new short[w * h];

		heap = new short[w * h];

		path = new short[w * h];

		// The returned array is this buffer, so the next findPath call overwrites it. Its length
		// may exceed the part that was filled.
		result = heap;
	}

	/**
	 * A*寻路, 返回的数组中x,y坐标交替存放.
	 * 
	 * @param costCount
	 *            最多可走的代价，点之间的消耗为1 ，0代表无限制
	 * */
	public final short[] findPath(short srcX, short srcY, short dstX, short dstY, short costCount, byte[][] m) {
		// The destination is clamped to m's size while neighbours are bounded by width and height,
		// so m is expected to match the constructor's dimensions.
		if (dstX < 0) {
			dstX = 0;
		} else if (dstX >= m[0].length) {
			dstX = (short) (m[0].length - 1);
		}
		if (dstY < 0) {
			dstY = 0;
		} else if (dstY >= m.length) {
			dstY = (short) (m.length - 1);
		}
		nodeCount = 0;
		heapSize = 0;
		pathLength = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				state[i][j] = 0;
				nodeG[(i * width) + j] = 0;
			}
		}
		//m中不能寻径的点为-1
		//目标点不可到达时改用直线策略,记录起点到目标的距离
		boolean direct = false;
		short notMovable = 0;
		if (m[dstY][dstX] == -1) {
			direct = true;
			// This is the Manhattan distance from the start to the blocked target, and it serves
			// as a limit on f in the loop below.
			notMovable = (short) (((srcX > dstX) ? srcX - dstX : dstX - srcX) + ((srcY > dstY) ? srcY - dstY : dstY - srcY));
		}
		nodeX[nodeCount] = srcX;
		nodeY[nodeCount] = srcY;
		nodeF[nodeCount] = 9999;//刚开始f值过高,使节点进入堆
		short minNode = nodeCount;
		heapPush();
		short node = 0;
		while (true) {
			node = heapPop();
			//当最小的点大于不可到达的数时,出栈策略改为最优的
			if (direct && node > 0 && nodeF[node] > notMovable) {//直线策略
				short bestG = 0, bestNode = 0, minF = nodeF[minNode];
				for (short i = 1; i < nodeCount; i++) {
					if (nodeF[i] == minF && nodeG[i] > bestG) {
						bestG = nodeG[i];
						bestNode = i;
					}
				}
				node = bestNode;
				break;
			}
			// 读取扩展结点坐标
			short curX = nodeX[node];
			short curY = nodeY[node];
			short curG = nodeG[node];
			// 判断当前是否为目标结点
			state[curY][curX] = 2;

			if (state[dstY][dstX] == 2) {//走到了最终点
				break;
			}
			// 遍历子结点
			for (int i = 0; i < 4; i++) {
				// 检查子结点坐标是否在迷宫中，并且没有行走过
				int tx = curX + dirs[i << 1];
				int ty = curY + dirs[(i << 1) + 1];
				if (ty < height && tx < width && ty >= 0 && tx >= 0 && state[ty][tx] != 2 && m[ty][tx] != -1) {
					if (state[ty][tx] == 0) {//未进
						// 将子结点坐标放入open结点表中
						nodeX[nodeCount] = (short) tx;
						nodeY[nodeCount] = (short) ty;
						state[ty][tx] = 1;
						// 加入表项
						short tmpg = (short) (curG + 1);
						// f = g + Manhattan distance. For example, from (0,0) toward (3,2),
						// neighbour (1,0) gets g 1, h 2+2 and f 5.
						short tmp = (short) (tmpg + (short) (((tx > dstX) ? (tx - dstX) : (dstX - tx)) + ((ty > dstY) ? (ty - dstY) : (dstY - ty))));// 曼哈顿距离
						if (tmp < nodeF[minNode]) {//记录f最小的节点
							minNode = nodeCount;
						}

						nodeF[nodeCount] = tmp;
						nodeG[nodeCount] = tmpg;
						this.parent[nodeCount] = node;
						heapPush();
					} else if (state[ty][tx] == 1) {//已在堆中
						// 查找堆值中的待修改值索引
						int idx = 0;//索引位置
						// Linear scan of the heap for the node at (tx,ty); a cell state of 1 means
						// that node is still in the heap.
						for (int k = 1; k <= heapSize; k++) {
							if (nodeX[heap[k]] == tx && nodeY[heap[k]] == ty) {
								idx = k;
								break;
							}
						}
						short n = heap[idx];
						short tmpg = (short) (curG + 1);//加上父节点代价
						if (tmpg < nodeG[n]) {
							this.parent[n] = node;
							// h is recovered as f minus the old g, so only the g part changes.
							// Because the node's f can only drop, it then sifts up.
							int tmpf = nodeF[n] - nodeG[n];
							nodeG[n] = tmpg;
							nodeF[n] = (short) (tmpf + tmpg);
							// 排序
							int j = idx;
							while (j != 1 && nodeF[heap[j]] < nodeF[heap[j >> 1]]) {
								short t = heap[j];
								heap[j] = heap[j >> 1];
								heap[j >> 1] = t;
								j = j >> 1;
							}
						}
					}
				}
			}
			if (heapSize == 0) {
				node = minNode;//堆为空选最优的
				break;
			}
		}
		short tmpp = node;
		short[] parents = parent;
		//state: 0没进堆,1进了堆,2出过堆
		// 计算路径
		while (tmpp != 0) {
			path[pathLength] = tmpp;
			tmpp = parents[tmpp];
			pathLength++;
		}
		int rl = 0;
		// Keeps only the leading steps whose g is within costCount. For example, with g 1,2,3,4
		// and costCount 2, rl is 2.
		if (costCount != 0) {
			for (int i = pathLength - 1; i >= 0; i--) {
				if (nodeG[path[i]] <= costCount) {
					rl++;
				} else {
					break;
				}
			}
		} else {
			rl = pathLength;
		}
		// Grows the buffer only when it is too small, which also stops it sharing storage with
		// heap.
		if ((rl << 1) > result.length) {
			result = new short[(rl << 1)];
		}
		int j = 0;
		for (int i = pathLength - 1; i >= pathLength - rl; i--) {
			result[j++] = nodeX[path[i]];
			result[j++] = nodeY[path[i]];
		}
		return result;
	}

	/**
	 * Pushes node nodeCount, so its coordinates, f and g must already be written at that index. It
	 * then sifts the node up.
	 */
	private void heapPush() {
		int i = ++heapSize;
		heap[heapSize] = nodeCount;
		nodeCount++;
		// 排序
		while (i != 1 && nodeF[heap[i]] < nodeF[heap[i >> 1]]) {
			short t = heap[i];
			heap[i] = heap[i >> 1];
			heap[i >> 1] = t;
			i = i >> 1;
		}
	}

	private short heapPop() {
		int k;
		// Returns the old root after moving the last entry to the top and sifting it down by
		// swapping with the smaller child.
		short nomalRet = heap[1];
		try {
			k = 2;
			heap[1] = heap[heapSize];

			// 排序
			while (k <= heapSize) {
				if (k + 1 <= heapSize) {//有左右
					if (nodeF[heap[k]] <= nodeF[heap[k + 1]]) {//左小,交换
						if (nodeF[heap[k >> 1]] > nodeF[heap[k]]) {
							short t = heap[k >> 1];
							heap[k >> 1] = heap[k];
							heap[k] = t;
						}
					}
					if (nodeF[heap[k + 1]] < nodeF[heap[k]]) {//右小,交换  [f相等,不变]
						if (nodeF[heap[k >> 1]] > nodeF[heap[k + 1]]) {
							short t = heap[k >> 1];
							heap[k >> 1] = heap[k + 1];
							heap[k + 1] = t;
							k++;
						}
					}

				} else {//左
					if (nodeF[heap[k >> 1]] > nodeF[heap[k]]) {
						short t = heap[k >> 1];
						heap[k >> 1] = heap[k];
						heap[k] = t;
					}
				}
				k = k << 1;
			}
			heapSize--;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return nomalRet;
	}

	/**
	 * @return 上次寻路得到的路径节点数
	 * */
	public final int getPathLength() {
		return pathLength;
	}
}
