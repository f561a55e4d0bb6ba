// Stand-in for Eclipse CDT's index manager and index (not served by any registry): the index of a C project is a plain scan of its .c files.
package org.eclipse.cdt.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The index manager. A C project's indexer is set up when the project is made, unless a
 * participant postpones it; until a participant notifies the set-up, its index is empty. The index
 * finds the function definitions of the project's .c files when asked.
 */
public final class SourceIndex implements IIndexManager {
	public static final SourceIndex MANAGER = new SourceIndex();

	/** Comments, string and character literals and preprocessor lines: blanked before the scan. */
	private static final Pattern NOT_CODE = Pattern.compile(
			"/\\*.*?\\*/|//[^\\n]*|\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*'|(?m:^[ \\t]*#(?:[^\\n]*\\\\\\n)*[^\\n]*)", //$NON-NLS-1$
			Pattern.DOTALL);
	private static final IIndex EMPTY = new Index(null);

	private final List<IndexerSetupParticipant> participants = new CopyOnWriteArrayList<>();
	private final Set<IProject> postponed = Collections.synchronizedSet(new HashSet<>());
	private final Map<IProject, String> indexerIds = Collections.synchronizedMap(new HashMap<>());
	private volatile String defaultIndexerId = "org.eclipse.cdt.core.fastIndexer"; //$NON-NLS-1$

	private SourceIndex() {
	}

	/** Sets up the project's indexer, unless a participant postpones it (asked again on each notification). */
	public void setUpIndexer(ICProject project) {
		if (project == null) {
			return;
		}
		boolean postpone = false;
		for (IndexerSetupParticipant participant : participants) {
			postpone |= participant.postponeIndexerSetup(project);
		}
		if (postpone) {
			postponed.add(project.getProject());
		} else {
			postponed.remove(project.getProject());
		}
	}

	@Override
	public IIndex getIndex(ICProject project) {
		return project == null || postponed.contains(project.getProject()) ? EMPTY : new Index(project.getProject());
	}

	@Override
	public IIndex getIndex(ICProject project, int options) {
		return getIndex(project);
	}

	@Override
	public void addIndexerSetupParticipant(IndexerSetupParticipant participant) {
		participants.add(participant);
	}

	@Override
	public String getDefaultIndexerId() {
		return defaultIndexerId;
	}

	@Override
	public void setDefaultIndexerId(String indexerId) {
		defaultIndexerId = indexerId;
	}

	@Override
	public String getIndexerId(ICProject project) {
		String id = project == null ? null : indexerIds.get(project.getProject());
		return id == null ? defaultIndexerId : id;
	}

	@Override
	public void setIndexerId(ICProject project, String indexerId) {
		indexerIds.put(project == null ? null : project.getProject(), indexerId);
	}

	/** One function definition: the file it is in and the offset of its name. */
	private record Definition(IFile file, int offset) implements IIndexName, IIndexFile, IIndexFileLocation, IASTFileLocation {
		@Override
		public IIndexFile getFile() {
			return this;
		}

		@Override
		public IASTFileLocation getFileLocation() {
			return this;
		}

		@Override
		public IIndexFileLocation getLocation() {
			return this;
		}

		@Override
		public String getFullPath() {
			return file.getFullPath().toString();
		}

		@Override
		public URI getURI() {
			return file.getLocationURI();
		}

		@Override
		public int getNodeOffset() {
			return offset;
		}
	}

	private record Function(String name, IIndexName[] definitions) implements IIndexBinding, IFunction {
	}

	private record Index(IProject project) implements IIndex {
		@Override
		public void acquireReadLock() {
		}

		@Override
		public void releaseReadLock() {
		}

		@Override
		public IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException {
			List<IIndexName> definitions = new ArrayList<>();
			if (project != null) {
				project.accept(resource -> {
					if (resource instanceof IFile file && "c".equals(file.getFileExtension())) { //$NON-NLS-1$
						for (int offset : definitions(read(file), new String(name))) {
							definitions.add(new Definition(file, offset));
						}
					}
					return true;
				});
			}
			return definitions.isEmpty() ? new IIndexBinding[0]
					: new IIndexBinding[] { new Function(new String(name), definitions.toArray(new IIndexName[0])) };
		}

		/** C has no qualified names: only a one-part name can be found. */
		@Override
		public IIndexBinding[] findBindings(char[][] names, IndexFilter filter, IProgressMonitor monitor) throws CoreException {
			return names.length == 1 ? findBindings(names[0], filter, monitor) : new IIndexBinding[0];
		}

		@Override
		public IIndexName[] findNames(IBinding binding, int flags) {
			return binding instanceof Function function ? function.definitions().clone() : new IIndexName[0];
		}
	}

	private static String read(IFile file) throws CoreException {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), file.getCharset());
		} catch (IOException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	/**
	 * The offsets of the definitions of a function in C source: a name followed by a parameter
	 * list and a body at file level, "int main(void) {".
	 */
	static List<Integer> definitions(String source, String name) {
		char[] code = source.toCharArray();
		Matcher m = NOT_CODE.matcher(source);
		while (m.find()) {
			for (int i = m.start(); i < m.end(); i++) {
				code[i] = code[i] == '\n' ? '\n' : ' ';
			}
		}
		List<Integer> offsets = new ArrayList<>();
		int depth = 0;
		for (int i = 0; i < code.length; i++) {
			if (code[i] == '{' && depth++ == 0) {
				int j = skipSpace(code, i - 1);
				if (j < 0 || code[j] != ')') {
					continue;
				}
				for (int parens = 0; j >= 0; j--) {
					parens += code[j] == ')' ? 1 : code[j] == '(' ? -1 : 0;
					if (parens == 0) {
						break;
					}
				}
				int end = skipSpace(code, j - 1) + 1;
				int start = end;
				while (start > 0 && Character.isJavaIdentifierPart(code[start - 1])) {
					start--;
				}
				if (source.substring(start, end).equals(name)) {
					offsets.add(start);
				}
			} else if (code[i] == '}' && depth > 0) {
				depth--;
			}
		}
		return offsets;
	}

	private static int skipSpace(char[] code, int i) {
		while (i >= 0 && Character.isWhitespace(code[i])) {
			i--;
		}
		return i;
	}
}
