package com.jaltatia.sce.callflow.internal.codegen;

import com.jaltatia.sce.callflow.internal.Generator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A subflow entry generator: servlet generation with an empty implementation body.
 */
class SubEntryCodeGenerator extends ServletCodeGenerator {

    /**
     * One shared empty builder is returned to every caller, so callers must not append to it.
     */
    private static final StringBuilder EMPTY_STRING_BUILDER = new StringBuilder( 0 );

	@Override
	protected void generateUpdatedFile( IProgressMonitor monitor ) 
	throws CodeGenException {
		// A flow holding only one node and no source file is skipped, so no code is written for it
		// yet.
		if( getApplicationFlow().getNodeCount() == 1 &&
            !getSourceFile().exists() ) {
			// A single node without a source file is taken to be a new flow, so nothing is generated yet.
			Generator.LOGGER.debug( "Subflow has 1 node--probably a new flow; not generating code to prevent any error message." );
			return;
		}
        super.generateUpdatedFile(monitor);
	}

    @Override
    protected StringBuilder generateServletImplementation() {
        return( EMPTY_STRING_BUILDER );
    }
}
